/*
 * A value holder: the constructor stores its five arguments and the getters return them unchanged,
 * with no setters.
 */
package com.selvanor.photostoryvideomaker;

/**
 * One mp3 from the MediaStore, as SongList reads it. The duration is the raw millisecond string;
 * SongAdapter formats it.
 */
public class Song {
	private long id;
	private String title;
	private String artist;
	private String duration;
	private String path;

	/**
	 * Four of the five arguments are Strings, so swapping title, artist, duration or path still
	 * compiles; callers must keep this order.
	 */
	public Song(long songID, String songTitle, String songArtist, String songDuration, String songPath) {
		id = songID;
		title = songTitle;
		artist = songArtist;
		duration = songDuration;
		path = songPath;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getDuration() {
		return duration;
	}

	public String getPath() {
		return path;
	}
}
