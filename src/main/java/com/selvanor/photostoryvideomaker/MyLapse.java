/*
 * Lists the video files in a fixed folder under external storage as a grid, showing a thumbnail,
 * name and size for each, and lets the user play, share or delete any of them. onCreate builds the
 * folder path from two string resources, creates the folder if it is absent and reads its entry
 * names into lapseVids. LoadVideos then turns each name into a map with the full path, display
 * name, thumbnail and formatted size, appends it to list, and finally attaches a new
 * ListViewAdapter over list to the grid. A confirmed delete reads the folder again and reruns the
 * loader, so the grid is always rebuilt from what is on disk rather than edited in place. PATH,
 * lapseVids, list and resultp are fields shared by the activity, the adapter's click listeners and
 * the loader.
 */
package com.selvanor.photostoryvideomaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;

public class MyLapse extends MobyiPurchaseActivity {

	GridView gv;
	ListView lv;
	ProgressDialog pd;
	ImageView Back;
	File dir;
	String PATH;
	int listposition;
	String[] lapseVids;
	String SCAN_PATH;
	public static String VideoFile = "videoFile";
	ArrayList<String> pathlist = new ArrayList<String>();
	ArrayList<Bitmap> bmplist = new ArrayList<Bitmap>();
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, String>> listPublic = new ArrayList<HashMap<String, String>>();
	String user_id;
	Bundle extras;
	ArrayList<NameValuePair> pair;
	String Status, Msg;
	Context context;
	boolean flag = true;
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvideo);
		setStatusBar("#F6797C");
		context = this;
		extras = getIntent().getExtras();
		gv = (GridView) findViewById(R.id.gridView1);

		PATH = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + getResources().getString(R.string.PatentFolder)
				+ File.separator + getResources().getString(R.string.videoFolder);
		dir = new File(PATH);
		dir.mkdirs();
		// File.list gives bare names, not full paths, and returns null when the path is not a
		// readable directory; the loader joins each name back onto PATH.
		lapseVids = dir.list();

		// The loader only runs when there is at least one entry; otherwise the user sees a toast
		// and the grid is left without an adapter.
		if (lapseVids != null && lapseVids.length > 0) {
			list.clear();
			new LoadVideos().execute();
		} else {
			Toast.makeText(MyLapse.this, "No Movie found..", Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * Colors the status bar on API 21 and above and does nothing on older versions. The bar color
	 * only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added and
	 * FLAG_TRANSLUCENT_STATUS is cleared. Color.parseColor throws IllegalArgumentException if the
	 * hex string cannot be parsed.
	 */
	void setStatusBar(String hex)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor(hex));
		}
	}

	/**
	 * Binds each map in data to one grid cell: a thumbnail, a name, a size, and play, share and
	 * delete buttons. getItem returns null and getItemId returns 0, so rows are reached only
	 * through data and the captured position, never through the adapter's lookup methods.
	 */
	public class ListViewAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> data;

		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is never reused, so each
			// listener is bound to exactly one position.
			View view = inflater.inflate(R.layout.raw, parent, false);
			ImageView img = (ImageView) view.findViewById(R.id.MediaPreview);
			TextView name = (TextView) view.findViewById(R.id.textname);
			TextView size = (TextView) view.findViewById(R.id.textsize);
			ImageView playbtn = (ImageView) view.findViewById(R.id.playbtn);
			ImageView delete_btn = (ImageView) view
					.findViewById(R.id.delete_btn);
			ImageView share_btn = (ImageView) view
					.findViewById(R.id.share_btn);
			delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyLapse.this);
					
					alertDialog.setMessage("Are you sure you want to delete?");
					
					alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The map is read again when Delete is confirmed, not when the row was
							// drawn; its "name" entry holds the full path written by the loader.
							resultp = data.get(position);
							File file_delete = new File(resultp.get("name").toString());
							file_delete.delete();
							
							PATH = Environment.getExternalStorageDirectory().getPath()
									+ File.separator + getResources().getString(R.string.PatentFolder)
									+ File.separator + getResources().getString(R.string.videoFolder);
							
							File dir = new File(PATH);
							dir.mkdirs();
							// The folder is listed again so the deleted file drops out. If it was
							// the last file, the array is empty, the loader's loop does not run,
							// and the grid gets an empty adapter.
							lapseVids = dir.list();
							
							// A fresh list is filled, so the attached adapter keeps reading the
							// old one until the loader hands over a new adapter.
							list = new ArrayList<HashMap<String, Object>>();
							new LoadVideos().execute();
							
						}
					});
					
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					
					alertDialog.show();
					
				}
			});
			share_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The ad call runs before the chooser opens, on every share tap.
					showAd();
					resultp = data.get(position);
					File shareFile = new File(resultp.get("name").toString());
					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setType("video/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(shareFile));
					startActivity(Intent.createChooser(shareIntent,
							"Share video using"));

				}
			});
			// resultp is overwritten by every getView call and every click, so its value only
			// belongs to the row currently being handled.
			resultp = data.get(position);
			// The thumbnail is null when the loader could not decode a frame from the file; the
			// launcher icon is shown in its place.
			if (resultp.get("img") != null) {
				img.setImageBitmap((Bitmap) resultp.get("img"));
			} else {
				img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher));
			}
			// Turns the file name into a display name: '%' becomes ':', '_' becomes a space, and
			// the tokenizer keeps the text before the first '.'. Example: "Clip_12%30.mp4" becomes
			// "Clip 12:30.mp4" and then "Clip 12:30".
			String replace1 = String.valueOf(resultp.get("disname")).replace(
					"%", ":").replace("_", " ");

			String temp = new StringTokenizer(replace1, "." ).nextToken();
			
			name.setText(temp);
			size.setText(String.valueOf(resultp.get("size")));
			playbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resultp = data.get(position);
					File videoFile = new File(resultp.get("name").toString());
					Intent intentone = new Intent(Intent.ACTION_VIEW);
					intentone.setDataAndType(Uri.fromFile(videoFile), "video/*");
					context.startActivity(intentone);

				}
			});
			return view;
		}

	}

	/**
	 * Shows a progress dialog, builds the row maps on a background thread, then dismisses the
	 * dialog and attaches the adapter on the UI thread.
	 */
	class LoadVideos extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MyLapse.this);
			pd.setTitle(getResources().getString(R.string.app_name));
			pd.setMessage("loading...");
			pd.show();
			super.onPreExecute();

		}

		protected Void doInBackground(Void... arg0) {

			// Walks the names from last to first, so the grid shows them in the reverse of
			// File.list order.
			for (int i = lapseVids.length - 1; i >= 0; i--) {
				File file = new File(PATH+File.separator+lapseVids[i]);
				double bytes = file.length();
				// Sizes use 1024 as the step. For example, 3,145,728 bytes gives 3072 KB and 3.00
				// MB, shown as "3.00 MB". 512,000 bytes gives 500 KB and about 0.49 MB, shown as
				// "500.00 KB". Exactly 1,048,576 bytes is not above 1 MB, so it shows as "1024.00
				// KB".
				double kilobytes = (bytes / 1024); 
				double megabytes = (kilobytes / 1024);
				
				DecimalFormat format = new DecimalFormat("0.00");
				String converted;

				if (megabytes > 1) {
					converted = format.format(megabytes);
					converted += " MB";
				} else {
					converted = format.format(kilobytes);
					converted += " KB";
				}
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				Bitmap thumb;
				Log.e("video",lapseVids[i]);
				// Decoding a frame is slow, which is why this runs in doInBackground; the result
				// may be null, and the adapter handles that case.
				thumb = ThumbnailUtils.createVideoThumbnail(
						PATH + File.separator + lapseVids[i],
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				
				Log.e("Thumb",thumb+"");
				map.put("name", PATH + File.separator + lapseVids[i]);
				map.put("disname", lapseVids[i]);
				map.put("img", thumb);
				map.put("size", converted);
				System.out.println("File Path : " + file.getPath() + ", File size : " + kilobytes+" KB");

				// The list is filled off the UI thread and read only in onPostExecute, after all
				// of doInBackground has finished.
				list.add(map);

			}
			return null;
		}

		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Each load hands the grid a new adapter that wraps whatever list refers to at that
			// moment.
			ListViewAdapter adp = new ListViewAdapter(MyLapse.this, list);
			gv.setAdapter(adp);
			adp.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * Each configuration change this activity receives requests portrait orientation again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The action-bar Home item behaves like the Back key.
	 */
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

	@Override
	protected void iabReadyForWork() {
		
	}
	
	

}
