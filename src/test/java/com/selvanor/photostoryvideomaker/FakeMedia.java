/*
 * Registered through Robolectric under the "media" authority, so the app's MediaStore queries
 * reach it. install replaces the static row tables, then creates the provider. query picks the
 * audio or image table by the URI path and ignores projection and sort order. It returns every row
 * or, with a selection, only the rows matching it; every write is a no-op.
 */
package com.selvanor.photostoryvideomaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * Plays the device's media library, which Robolectric lacks: answers the "media" authority's
 * queries from the rows a test gives, applying a "column=?" selection.
 */
public class FakeMedia extends ContentProvider {
	static final String[] IMAGE_COLUMNS = { "_data" };
	static final String[] AUDIO_COLUMNS = { "_id", "title", "artist", "duration", "_data", "mime_type" };
	/**
	 * Static, so rows stay shared by every instance and persist between tests until the next
	 * install.
	 */
	static Object[][] images = {};
	static Object[][] audio = {};

	static void install(Object[][] imageRows, Object[][] audioRows) {
		images = imageRows;
		audio = audioRows;
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// MediaStore.Audio URIs have "/audio/" in their path; any other URI, such as the images
		// one, gets the image table.
		boolean isAudio = uri.getPath().contains("/audio/");
		String[] columns = isAudio ? AUDIO_COLUMNS : IMAGE_COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : isAudio ? audio : images) {
			if (selection != null) {
				// Only one "column=?" term is understood: "mime_type=?" becomes "mime_type", found
				// at index 5 of AUDIO_COLUMNS, and only selectionArgs[0] is compared.
				int column = Arrays.asList(columns).indexOf(selection.replace("=?", ""));
				// String.valueOf lets an Integer _id 1 match "1", and it turns a null cell into
				// "null".
				if (!String.valueOf(row[column]).equals(selectionArgs[0]))
					continue;
			}
			// Each row must have exactly as many cells as columns has, or addRow throws.
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
