/*
 * Shows one finished video whose full path arrives as the "path" intent extra. The screen displays
 * a thumbnail, a name taken from the file name, and a play button. share and createnew take a View
 * parameter, which matches the click-handler signature. share sends the file with a subject and a
 * text. createnew goes back to MainActivity and closes this screen.
 */
package com.selvanor.photostoryvideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.StringTokenizer;

public class ReleaseActivity extends MobyiPurchaseActivity {
	TextView videoname;
	ImageView rel_playbtn;
	String PATH;
	ImageView thumb_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releasescreen);
		setStatusBar("#F6797C");
		thumb_img = (ImageView) findViewById(R.id.rel_prev_img);
		videoname = (TextView) findViewById(R.id.rel_videoname);
		rel_playbtn = (ImageView) findViewById(R.id.rel_playbtn);

		// The launching intent must carry extras that include a "path" string; without extras,
		// getExtras returns null and this line throws.
		PATH = getIntent().getExtras().getString("path");
		

		// If no frame can be decoded, the thumbnail is null and the launcher icon is shown
		// instead.
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(PATH,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		if (thumb != null) {
			thumb_img.setImageBitmap(thumb);
		} else {
			thumb_img.setImageResource(R.drawable.ic_launcher);
		}
		// The path must contain "Video/"; otherwise split returns a single element and index 1
		// throws. Example: ".../Video/Trip_1.mp4" becomes "Trip_1.mp4", then "Trip 1.mp4", and
		// finally "Trip 1".
		String str = PATH.split("Video/")[1].replace("%", ":").replace("_", " ");

		String temp = new StringTokenizer(str, ".").nextToken();
		videoname.setText(temp);
		
		rel_playbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File videoFile = new File(PATH);
				Intent intentone = new Intent(Intent.ACTION_VIEW);
				intentone.setDataAndType(Uri.fromFile(videoFile), "video/*");
				startActivity(intentone);
				
			}
		});
	}

	/**
	 * No menu resource is inflated, so the action bar's only handled item is Home.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void share(View v) {
		showAd();
		File shareFile = new File(PATH);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");

		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Photo Story Video Maker helps you to create Image Slideshow from your mobile in seconds  :- https://play.google.com/store/apps/details?id=com.selvanor.photostoryvideomaker");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Check it out Photo Story Video Maker App! ");

		// The video travels as a file URI in EXTRA_STREAM, together with the subject and text set
		// above.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));

		startActivity(Intent.createChooser(shareIntent, "Share video using"));
	}

	public void createnew(View v) {
		Intent it = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task and brings
		// it forward; finish then closes this screen as well.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	void setStatusBar(String hex)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor(hex));
		}
	}

	@Override
	protected void iabReadyForWork() {
		
	}

}
