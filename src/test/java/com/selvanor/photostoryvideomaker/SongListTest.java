/*
 * Fills the fake media store with four audio rows and opens SongList from MainActivity. Only the
 * two audio/mpeg rows and the one with a null duration are listed. Durations show as mm:ss, play
 * opens an audio viewer, and the radio choice is saved and restored. The confirm menu item returns
 * code 2, and its path reaches Preview's "audiopath". With no mp3 it toasts and refuses to
 * confirm.
 */
package com.selvanor.photostoryvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

	SongList open(MainActivity main) {
		// SongList is opened through MainActivity's own request, so the result can later be fed
		// back to it.
		main.chooseSong(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SongList.class, intent).setup().get();
	}

	View row(SongList songs, int position) {
		ListView list = (ListView) songs.findViewById(R.id.listview1);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void chosenSongReachesThePreview() {
		// Row 1 is reported as 185000 ms, which is 185 s or 3 min 5 s, shown as "03:05".
		FakeMedia.install(new Object[][] { { "/sdcard/DCIM/a.jpg" } }, new Object[][] {
				{ 1, "Intro", "Band", "185000", "/sdcard/Music/intro.mp3", "audio/mpeg" },
				{ 2, "Voice", "Me", "61000", "/sdcard/Music/voice.ogg", "audio/ogg" },
				{ 3, "Theme", "Orchestra", "5000", "/sdcard/Music/theme.mp3", "audio/mpeg" },
				{ 4, "Unscanned", "Me", null, "/sdcard/Music/unscanned.mp3", "audio/mpeg" } });
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SongList songs = open(main);

		// Three rows listed: the ogg row is left out by its mime_type, while the null-duration mp3
		// stays.
		assertEquals(3, ((ListView) songs.findViewById(R.id.listview1)).getCount());
		// Position 2 is the unscanned mp3, whose null duration shows as "00:00".
		assertEquals("00:00", ((TextView) row(songs, 2).findViewById(R.id.song_duration)).getText().toString());
		View first = row(songs, 0);
		assertEquals("Intro", ((TextView) first.findViewById(R.id.song_title)).getText().toString());
		assertEquals("Band", ((TextView) first.findViewById(R.id.song_artist)).getText().toString());
		assertEquals("03:05", ((TextView) first.findViewById(R.id.song_duration)).getText().toString());

		first.findViewById(R.id.playmusic_btn).performClick();
		Intent play = shadowOf(songs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals("/sdcard/Music/intro.mp3", play.getData().getPath());

		row(songs, 1).findViewById(R.id.radiobutton).performClick();
		// The choice is stored as list position 1 under "pos" in "selectpref". The reopened
		// SongList below reads it to re-check that row.
		assertEquals(1, songs.getSharedPreferences("selectpref", 0).getInt("pos", -1));
		songs = open(main);
		assertTrue(((RadioButton) row(songs, 1).findViewById(R.id.radiobutton)).isChecked());

		// The action_settings menu item acts as confirm: it sets result code 2 and finishes.
		songs.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertTrue(songs.isFinishing());
		assertEquals(2, shadowOf(songs).getResultCode());
		// Robolectric does not pass results between separately built activities, so the result
		// intent is handed to MainActivity here.
		shadowOf(main).receiveResult(new Intent(main, SongList.class), 2, shadowOf(songs).getResultIntent());

		((ListView) main.findViewById(R.id.photolist)).setItemChecked(0, true);
		main.preview(null);
		// Position 1 is theme.mp3, because the ogg row never entered the list.
		assertEquals("/sdcard/Music/theme.mp3", shadowOf(main).getNextStartedActivity().getStringExtra("audiopath"));
	}

	@Test
	public void noMp3ToastsAndCannotBeConfirmed() {
		FakeMedia.install(new Object[][] {}, new Object[][] {});
		SongList songs = open(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("No mp3 file found", ShadowToast.getTextOfLatestToast());

		// With no rows there is no choice, so confirm only toasts and the screen stays open.
		songs.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals("Please select at least one file", ShadowToast.getTextOfLatestToast());
	}
}
