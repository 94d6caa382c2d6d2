/*
 * Binds a list of Song objects to rows showing title, artist, a mm:ss duration, a radio button and
 * a play button. It keeps one selected index and saves it in the "selectpref" preferences under
 * "pos", so a new adapter starts with the last choice. The saved value is an index, not a song, so
 * if the list's contents or order change, the same index points at whichever song now sits there.
 * getSelected turns the index into that song's file path for the caller.
 */
package com.selvanor.photostoryvideomaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {
	private ArrayList<Song> songs;
	private LayoutInflater songInf;
	int selectedPosition = 0;
	Context mContext;

	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public SongAdapter(Context c, ArrayList<Song> theSongs) {
		mContext = c;
		songs = theSongs;
		songInf = LayoutInflater.from(c);
		// The saved index defaults to 0 when nothing has been saved, so the first row starts
		// checked.
		SharedPreferences prefs = mContext.getSharedPreferences("selectpref", Context.MODE_PRIVATE);
		selectedPosition = prefs.getInt("pos", 0);
	}
	
	

	public int getCount() {
		return songs.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// map to song layout
		View songLay = songInf.inflate(R.layout.song,
				parent, false);
		// get title and artist views
		TextView songView = (TextView) songLay.findViewById(R.id.song_title);
		TextView artistView = (TextView) songLay.findViewById(R.id.song_artist);
		TextView songDur = (TextView) songLay.findViewById(R.id.song_duration);
		LinearLayout playmusic_btn = (LinearLayout) songLay.findViewById(R.id.playmusic_btn);
		
		final Song currSong = songs.get(position);
		
		// get title and artist strings
		songView.setText(currSong.getTitle());
		artistView.setText(currSong.getArtist());
		Log.v("time", currSong.getDuration());
		// The duration is a millisecond count stored as text; a non-numeric value throws
		// NumberFormatException. Example: 245000 gives 4 minutes and 5 seconds, shown as "04:05";
		// 754000 gives "12:34".
		long time = Long.parseLong(currSong.getDuration());
		String seconds = String.valueOf((time % 60000) / 1000);
		Log.v("seconds", seconds);
		String minutes = String.valueOf(time/60000);
		String min_sec =  minutes + ":" + seconds;
		if(seconds.length()==1)
		songDur.setText((minutes.length() == 1 ? "0" : "") + minutes + ":0" + seconds);
		else
		songDur.setText((minutes.length() == 1 ? "0" : "") + minutes + ":" + seconds);
		
		// set position as tag
		songLay.setTag(position);

		
		RadioButton radioButton = (RadioButton) songLay.findViewById(R.id.radiobutton);
		// Only the row at selectedPosition is checked. A click saves the new index, and
		// notifyDataSetChanged redraws every row so the old check clears.
		radioButton.setChecked(position == selectedPosition);
		radioButton.setTag(position);
		final SharedPreferences.Editor editor = mContext.getSharedPreferences("selectpref", Context.MODE_PRIVATE).edit();
        radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // The tag set just above holds this row's position.
	            selectedPosition = (Integer)v.getTag();			
	            editor.putInt("pos", selectedPosition);
	            // commit writes to the preferences file synchronously, before the list is redrawn.
	            editor.commit();
	            notifyDataSetChanged();
			}
		});
		
		
		
		playmusic_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The song path comes from the MediaStore DATA column read in SongList.
				File songfile = new File(currSong.getPath());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				intent.setDataAndType(Uri.fromFile(songfile), "audio/*");
				mContext.startActivity(intent);
				
			}
		});
		
		
		return songLay;
	}
	
	/**
	 * Returns the file path of the song at the saved index, or null when that index falls outside
	 * the current list.
	 */
	public String getSelected()
	{
		// no song at the stored position, e.g. the list is empty
		if (selectedPosition < 0 || selectedPosition >= songs.size())
			return null;
		return songs.get(selectedPosition).getPath();
	}
	
	
}
