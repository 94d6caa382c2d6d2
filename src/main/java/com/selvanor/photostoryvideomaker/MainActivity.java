/*
 * Loads every image path in the MediaStore into a multiple-choice list and keeps the song path
 * that SongList hands back. On Preview it collects the ticked paths in list order, then saves the
 * chosen transition name and seconds to shared preferences. It then starts PreviewScreen with the
 * paths as "url" and the song as "audiopath". The photo list is read only once, in onCreate.
 */
package com.selvanor.photostoryvideomaker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The start: the device's photos to tick, a song, a transition and the seconds per slide, then
 * Preview or My Videos.
 */
public class MainActivity extends MobyiPurchaseActivity {
	ListView photolist;
	/**
	 * Holds the paths in the same order as the adapter built over it, so index i here is row i of
	 * photolist.
	 */
	ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Stays null until SongList answers with code 2, and preview then passes null as "audiopath".
	 */
	String AUDIOPATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		photolist = (ListView) findViewById(R.id.photolist);
		// Only the DATA column is projected, so column 0 is the file path. A null cursor leaves an
		// empty list.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext())
				photos.add(cursor.getString(0));
			cursor.close();
		}
		photolist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, photos));
	}

	public void chooseSong(View v) {
		startActivityForResult(new Intent(this, SongList.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SongList answers with result code 2 and the chosen file in "path".
		if (resultCode == 2)
			AUDIOPATH = data.getStringExtra("path");
	}

	public void preview(View v) {
		ArrayList<String> ticked = new ArrayList<String>();
		// Walking by index keeps list order, not tick order: ticking rows 2 then 0 of a, b, c
		// gives [a, c].
		for (int i = 0; i < photos.size(); i++)
			if (photolist.isItemChecked(i))
				ticked.add(photos.get(i));
		if (ticked.isEmpty()) {
			Toast.makeText(this, "Please select at least one photo", Toast.LENGTH_LONG).show();
			return;
		}
		// Saved where PreviewScreen reads them.
		String animation = ((Spinner) findViewById(R.id.transition)).getSelectedItem().toString();
		// parseInt needs every item of the seconds spinner to be a plain integer, or it throws
		// NumberFormatException.
		int seconds = Integer.parseInt(((Spinner) findViewById(R.id.seconds)).getSelectedItem().toString());
		// commit() writes before returning, so both values are stored before PreviewScreen is
		// started on the next line.
		getSharedPreferences("animpref", MODE_PRIVATE).edit().putString("animationval", animation).commit();
		getSharedPreferences("timeinteval", MODE_PRIVATE).edit().putInt("timevalue", seconds).commit();
		startActivity(new Intent(this, PreviewScreen.class).putExtra("url", ticked.toArray(new String[0]))
				.putExtra("audiopath", AUDIOPATH));
	}

	public void myVideos(View v) {
		startActivity(new Intent(this, MyLapse.class));
	}

	/**
	 * MainActivity does nothing once billing has answered; its screen is ready without it.
	 */
	@Override
	protected void iabReadyForWork() {
	}
}
