/*
 * Queries the device's MediaStore for external audio whose MIME type matches the one mapped to the
 * "mp3" extension, and builds a Song for each row. The songs are shown in a ListView through
 * SongAdapter, under an action bar with a custom one-line title view. The settings action asks the
 * adapter for the selected path. If there is one, the path is returned as the "path" extra with
 * result code 2 and the screen closes; otherwise a toast asks the user to pick a file.
 */
package com.selvanor.photostoryvideomaker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class SongList extends MobyiPurchaseActivity {
	
	ListView listview;
	private ArrayList<Song> myList;
	File files[];
	SongAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songlistscreen);
		
		listview = (ListView)findViewById(R.id.listview1);
		myList = new ArrayList<Song>();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_color));
		
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(android.R.layout.simple_list_item_1, null);
		((TextView) v.findViewById(android.R.id.text1)).setText(getTitle());
		((TextView) v.findViewById(android.R.id.text1)).setSingleLine(true);
		((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.action_blacktext));

		// assign the view to the actionbar
		actionBar.setCustomView(v);
		
        ContentResolver musicResolver = getContentResolver();
        
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The MIME type is looked up from the extension, so the query returns only rows whose
        // MIME_TYPE equals that mapped value.
        String mimeType = mime.getMimeTypeFromExtension("mp3");
        String[] selectionArgs = { mimeType };
        String selectionMimeType = MediaStore.Audio.Media.MIME_TYPE + "=?";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection asks for every column, and a null sort order leaves row order to the
        // provider.
        Cursor musicCursor = musicResolver.query(musicUri, null, selectionMimeType, selectionArgs, null);
        
        
       
		// moveToFirst is false for an empty result; a toast is shown, and the adapter is still
		// built over the empty list.
		if(musicCursor!=null && musicCursor.moveToFirst()){
        	//get columns
        	int titleColumn = musicCursor.getColumnIndex
        			(android.provider.MediaStore.Audio.Media.TITLE);
        	int idColumn = musicCursor.getColumnIndex
        			(android.provider.MediaStore.Audio.Media._ID);
        	int artistColumn = musicCursor.getColumnIndex
        			(android.provider.MediaStore.Audio.Media.ARTIST);
	        int durationColumn = musicCursor.getColumnIndex
	        			(android.provider.MediaStore.Audio.Media.DURATION);
	        // Unlike the getColumnIndex calls above, which return -1 for a missing column, this
	        // call throws if the DATA column is absent.
	        int pathColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
	        	//add songs to list
	        do {
	        	long thisId = musicCursor.getLong(idColumn);
	        	String thisTitle = musicCursor.getString(titleColumn);
	        	String thisArtist = musicCursor.getString(artistColumn);
	        	// A null duration, as for an unscanned file, reads as 0.
	        	String thisDuration = "" + musicCursor.getLong(durationColumn);
	        	String thisPath = musicCursor.getString(pathColumn);
	        	
	        	
	        	Log.e("path :", ""+thisPath);
	        	
	        	myList.add(new Song(thisId, thisTitle, thisArtist,thisDuration,thisPath));
	        }
	        while (musicCursor.moveToNext());
        }
		else
			Toast.makeText(SongList.this, "No mp3 file found", Toast.LENGTH_LONG).show();
		// The cursor is closed once every row has been copied into Song objects, because nothing
		// reads it afterwards.
		if (musicCursor != null)
			musicCursor.close();
		
        
        
		// The adapter reads the saved selection in its constructor, so the radio button chosen
		// last time is checked again.
		adapter = new SongAdapter(this, myList);
		listview.setAdapter(adapter);
        
      
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_tab, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			
			// Returns null when the saved index does not fall inside the loaded list, for example
			// when no songs were found.
			String filepath = adapter.getSelected();
			
			if(filepath!=null)
			{
			Intent intent = new Intent();

			intent.putExtra("path", filepath);
			// setResult only reaches the previous activity if it started this one for a result;
			// the path is sent under the key "path".
			setResult(2, intent);
			finish();
			}
			else
				Toast.makeText(SongList.this, "Please select at least one file", 1000).show();

			return true;
		
		// The Home item behaves like the Back key, which leaves without setting a result.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void iabReadyForWork() {
		
	}
	

}
