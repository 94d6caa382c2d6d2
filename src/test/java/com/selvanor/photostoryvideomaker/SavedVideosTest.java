/*
 * Covers ReleaseActivity and MyLapse over files in "Photo Story/Photo Story Video" under external
 * storage. File names are shown with "%" as ":", "_" as a space and the extension dropped. Sizes
 * are shown in KB or MB, play and share start view and chooser intents, and share also shows the
 * ad. Delete asks first, then removes the file and reloads the grid. An empty folder gives a
 * toast, and a bought ad removal hides both the ad and the watermark.
 */
package com.selvanor.photostoryvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import standin.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
	/**
	 * Created only by video(), so emptyFolderToasts runs with no folder at all.
	 */
	File folder = new File(Environment.getExternalStorageDirectory(), "Photo Story/Photo Story Video");

	@After
	public void unpaid() {
		// The bought flag outlives a test, so it is cleared to keep a paid test from leaving later
		// ones ad-free.
		Billing.setBought(false);
	}

	File video(String name, long size) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// setLength gives an exact size without writing data: 1572864 bytes is 1.5 × 1048576,
			// shown as "1.50 MB". 512000 bytes is 500 × 1024, shown as "500.00 KB".
			out.setLength(size);
		}
		return file;
	}

	/** Asserts that the last thing started is the share chooser for this file, and that the ad showed. */
	static void assertSharedWithAd(Intent chooser, File file) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(file.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// showAd's interstitial appears in these tests as an alert dialog whose message is
		// "Advertisement".
		assertEquals("Advertisement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void releaseScreenShowsNamePlaysSharesAndCreatesNew() throws Exception {
		File file = video("10%05_trip.avi", 100);
		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class,
				new Intent().putExtra("path", file.getPath())).setup().get();
		// "10%05_trip.avi" becomes "10:05 trip": "%" turns into ":", "_" into a space, and ".avi"
		// is dropped.
		assertEquals("10:05 trip", ((TextView) release.findViewById(R.id.rel_videoname)).getText().toString());
		// The release screen's picture is the launcher icon resource, not a frame taken from the
		// file.
		assertEquals(R.drawable.ic_launcher,
				shadowOf(((ImageView) release.findViewById(R.id.rel_prev_img)).getDrawable()).getCreatedFromResId());

		release.findViewById(R.id.rel_playbtn).performClick();
		Intent play = shadowOf(release).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(file.getPath(), play.getData().getPath());

		release.share(null);
		assertSharedWithAd(shadowOf(release).getNextStartedActivity(), file);

		release.createnew(null);
		assertEquals(MainActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());
		assertTrue(release.isFinishing());
	}

	MyLapse openMyVideos() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.myVideos(null);
		return Robolectric.buildActivity(MyLapse.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Waits for the background loader to fill the grid. */
	static GridView grid(MyLapse lapse, int count) throws Exception {
		GridView grid = (GridView) lapse.findViewById(R.id.gridView1);
		// The loader fills the grid from another thread, so this polls up to 500 times, about 5 s,
		// idling the looper to run the posted update.
		for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, grid.getAdapter().getCount());
		return grid;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myVideosListsPlaysSharesAndDeletes() throws Exception {
		File big = video("Mon_14-12-2026_09%30_PM.avi", 1572864);
		File small = video("10%05_trip.avi", 512000);
		MyLapse lapse = openMyVideos();
		GridView grid = grid(lapse, 2);
		// newest first: the reverse of the folder's listing
		int bigAt = folder.list()[1].equals(big.getName()) ? 0 : 1;
		View first = grid.getAdapter().getView(bigAt, null, grid);
		View last = grid.getAdapter().getView(1 - bigAt, null, grid);
		assertEquals("Mon 14-12-2026 09:30 PM", text(first, R.id.textname));
		assertEquals("1.50 MB", text(first, R.id.textsize));
		assertEquals("10:05 trip", text(last, R.id.textname));
		assertEquals("500.00 KB", text(last, R.id.textsize));
		// A thumbnail bitmap is expected even for a file that holds only zero bytes.
		assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.MediaPreview)).getDrawable()).getBitmap());

		first.findViewById(R.id.playbtn).performClick();
		assertEquals("video/*", shadowOf(lapse).getNextStartedActivity().getType());
		first.findViewById(R.id.share_btn).performClick();
		assertSharedWithAd(shadowOf(lapse).getNextStartedActivity(), big);

		first.findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage());
		// The file must survive until the dialog's Yes is clicked.
		assertTrue(big.exists());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the grid can still draw the rows it shows while the folder is read again
		while (big.exists())
			shadowOf(Looper.getMainLooper()).runOneTask();
		grid.getAdapter().getView(1, null, grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(big.exists());
		// After the reload only the small video remains, as row 0.
		assertEquals("10:05 trip", text(grid(lapse, 1).getAdapter().getView(0, null, grid), R.id.textname));
	}

	@Test
	public void emptyFolderToasts() throws Exception {
		openMyVideos();
		assertEquals("No Movie found..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boughtAdsShowNoAdAndNoWatermark() throws Exception {
		MainActivity unpaid = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Unpaid, showAd returns true and leaves the ad dialog showing.
		assertTrue(unpaid.showAd());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Billing.setBought(true);
		// Clears the unpaid part's dialog, so the null check below sees only what the paid
		// activity did.
		ShadowAlertDialog.reset();
		MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(paid.showAd());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A missing photo path is enough here; with ads bought, the watermark is hidden as soon as
		// the task starts.
		PreviewScreen screen = Robolectric.buildActivity(PreviewScreen.class,
				new Intent().putExtra("url", new String[] { "missing.jpg" })).setup().get();
		screen.videoTask(null);
		assertEquals(View.GONE, screen.findViewById(R.id.watermark_img).getVisibility());
	}
}
