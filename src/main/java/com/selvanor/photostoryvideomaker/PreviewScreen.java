/*
 * Plays a slideshow of the picture paths passed in the intent, and on request records it as a
 * video. Each slide is decoded at a reduced size, turned upright from its EXIF orientation and
 * brought in with the entrance animation named in preferences. When that animation ends, the next
 * slide is posted to mHandler after the preferred interval. videoTask restarts the show from the
 * first picture with frame capture on, so captureThread saves the on-screen layout as numbered
 * JPEGs while the slides play. After the last slide, CreateVideo runs ffmpeg over those frames,
 * with the audio file if one was given, and opens ReleaseActivity with the result.
 */
package com.selvanor.photostoryvideomaker;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Builds on MobyiPurchaseActivity, which supplies showAd() and the iabReadyForWork hook that this
 * class overrides.
 */
public class PreviewScreen extends MobyiPurchaseActivity {
	String[] imagePaths;
	ImageView photoimage, photoimage2,watermark_img;
	RelativeLayout dialog_lay;
	/**
	 * Index into imagePaths of the picture the next slide shows. Each animation branch increments
	 * it as it starts a slide, and videoTask sets it back to 0 for a video run.
	 */
	int count = 0;
	int screenwidth, screenheight;
	/**
	 * Target decode size in pixels for the current picture, filled in by getAspectRatio just
	 * before calculateInSampleSize reads it.
	 */
	int imagewidth, imageheight;
	/**
	 * Milliseconds between frame captures. The ffmpeg input framerate is derived from it as 1000 /
	 * 20 = 50 frames per second, so changing it changes both sides together.
	 */
	private static final int INTERVAL = 20;
	Handler mHandler;
	String PathVideo;
	String FileName;
	Thread captureThread, slideThread;
	/**
	 * Handles to the running entrance and fade-out animations, kept so that videoTask can stop
	 * whatever the preview is playing before it starts the video run.
	 */
	private YoYo.YoYoString rope;
	private YoYo.YoYoString rope1;
	/**
	 * Seconds each slide waits before the next is posted, read from preferences with a default of
	 * 1. It is scaled by 1000 for the post delay and by 800 for the fade-out delay.
	 */
	int timeinterval;
	String animationstr;
	/**
	 * Number given to the next frame file. Because it is static, it is shared by every instance of
	 * this class, which is why onCreate, videoTask, onDestroy, onClick and onBackPressed all set
	 * it back to 0.
	 */
	static int imgname;
	/**
	 * Longer side, in pixels, that getAspectRatio fits each picture to; onCreate sets it to the
	 * screen width.
	 */
	int maxResolution;
	ProgressDialog pd;
	FFmpeg ffmpeg;

	/**
	 * The six entrance animations the random setting picks from, one per slide.
	 */
	Techniques[] techniqarr = { Techniques.FadeIn, Techniques.ZoomIn, Techniques.FadeInUp, Techniques.FadeInDown,
			Techniques.FadeInRight, Techniques.FadeInLeft, };
	/**
	 * Audio file path from the intent's "audiopath" extra. When it is null, doInBackground takes
	 * the silent createVideo path.
	 */
	String AUDIOPATH;
	/**
	 * Stays false during the plain preview, so reaching the last picture only stops the show.
	 * videoTask sets it to true so that the end of the show starts CreateVideo.
	 */
	Boolean createvideoflag = false;
	/**
	 * Set when ffmpeg reports success; only then is the finished video opened.
	 */
	boolean videoMade;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effectlayout);
		setStatusBar("#F6797C");
		// The binary is loaded here, well before CreateVideo calls execute. Every load callback is
		// empty, and a device that is not supported is only caught below, with nothing reported.
		ffmpeg = FFmpeg.getInstance(this);
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFinish() {
				}
			});
		} catch (FFmpegNotSupportedException e) {
			// FFmpeg is not supported by this device
		}
		photoimage = (ImageView) findViewById(R.id.ImageView1);
		photoimage2 = (ImageView) findViewById(R.id.ImageView2);
		dialog_lay=(RelativeLayout)findViewById(R.id.dialog_lay);
		watermark_img=(ImageView)findViewById(R.id.watermark_img);
		
	  // Image paths in display order. imagePaths.length sets how many slides run before the end
	  // handling.
	  imagePaths = getIntent().getStringArrayExtra("url");
		// Per-slide interval in seconds. With the default of 1, each next slide is posted 1000 ms
		// after the current animation ends.
		SharedPreferences sharedpreferences = getSharedPreferences("timeinteval", Context.MODE_PRIVATE);
		timeinterval = sharedpreferences.getInt("timevalue", 1);
		Display display = getWindowManager().getDefaultDisplay();

		// The screen width is read with the deprecated Display getters and becomes maxResolution,
		// which bounds every decoded picture.
		int width = display.getWidth();
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		maxResolution = width;
		Intent intent = getIntent();

		// The default "none" selects the branch that shows pictures without animation.
		SharedPreferences sharedpreference = getSharedPreferences("animpref", Context.MODE_PRIVATE);
		animationstr = sharedpreference.getString("animationval", "none");
		AUDIOPATH = intent.getStringExtra("audiopath");
		mHandler = new Handler();
		// Frames left from an earlier run are removed before numbering restarts at 0. Otherwise
		// stale higher-numbered files could extend the image%d.jpg sequence.
		deleteAllFrame();
		imgname = 0;
		// Frame capture loop. Posting captureThread to mHandler runs its run() on the main looper
		// rather than as a new thread, so each frame is grabbed on the UI thread and the loop reposts
		// itself every 20 ms until removeCallbacks(captureThread). Each pass writes
		// image<imgname>.jpg and, once it is saved, bumps imgname, which gives image0.jpg, image1.jpg
		// and so on: the unbroken numbering ffmpeg's "image%d.jpg" input reads, stopping at the
		// first gap.
		captureThread = new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					public void run() {
						System.out.println("thread 1 call" + imgname);
						doSomething();
						mHandler.postDelayed(captureThread, INTERVAL);
					}

					private void doSomething() {
						try {

							// The whole relative_lay_top layout is snapshotted, so each frame
							// holds exactly what is on screen, animation state included.
							View rl = findViewById(R.id.relative_lay_top); // getting view by its id
							rl.setDrawingCacheEnabled(true);
							rl.buildDrawingCache(true);
							save(rl.getDrawingCache(), imgname);
							// The counter moves only after save returns. A failed pass skips the
							// increment, so the next pass reuses the same number and the sequence
							// has no gap.
							imgname++;
							rl.setDrawingCacheEnabled(false);

						} catch (Exception e) {
							// The exception is swallowed and the interrupt status of the main
							// thread is cleared. The repost in run() sits outside this try, so one
							// failed frame does not stop the loop.
							Thread.interrupted();
						}
					}

					private void save(Bitmap bitmap, int val) throws IOException {
						String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator
								+ "Photo Story" + File.separator;

						File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String FileName = "image" + val + ".jpg";
						File file = new File(dir, FileName);

							// A leftover file with the same number is removed before the new frame
							// is written.
							if (file.exists()) {
							file.delete(); 
						}

						// Every frame is stretched to a fixed 480 by 640 without filtering,
						// whatever the screen's shape, so all frame files share one size.
						Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 480, 640, false);
						FileOutputStream fOut = new FileOutputStream(file);
						// Quality 100 gives the least JPEG loss on each saved frame before ffmpeg
						// encodes it.
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
					}
				});
			}
		});

		// Every run comes from an mHandler post, where run(), including the 100 ms sleep, executes
		// on the main looper. Neither thread is start()ed: once a started Thread has ended, its
		// run() does nothing, so later posts would not run the slide.
		slideThread = new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						AnimateandSlideShow();
					}
				});
				// This sleep runs after AnimateandSlideShow returns, still on the main looper, so
				// it holds the UI thread and delays queued captureThread runs by 100 ms.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// The first post starts the plain preview. startCapture and createvideoflag are still
		// false, so no frames are saved and the last slide only stops.
		mHandler.post(slideThread);
	}

	/**
	 * Shows imagePaths[count] and schedules the slide after it. The picture is sized and decoded,
	 * rotated upright and set on photoimage. Then the branch that matches animationstr increments
	 * count and plays the entrance animation. Its end listener posts slideThread again, and it
	 * also stops both loops and may start CreateVideo once count reaches the array length.
	 */
	private void AnimateandSlideShow() {

		try {
			// When count is past the end or imagePaths is null, the exception is caught at the
			// bottom of the method and only printed, so the show stops.
			File file = new File(imagePaths[count]);
			// Starts the capture loop together with the first slide of a video run. The flag is
			// cleared at once so later slides do not start a second loop.
			if (startCapture)
			{
				mHandler.post(captureThread);
				startCapture = false;
			}
			// A missing file leaves count unchanged and posts no next slideThread, so the show halts
			// at that entry.
			if (file.exists()) {

				// This must run before calculateInSampleSize, which reads the imagewidth and
				// imageheight set here.
				getAspectRatio(file.getAbsolutePath());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the picture's dimensions into options, without
				// allocating pixels, so the sample size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				// For example, a 4000 by 3000 photo on a 1080-wide screen targets 1080 by 810 and
				// gets inSampleSize 2, so it decodes at 2000 by 1500.
				options.inSampleSize = calculateInSampleSize(options, imagewidth, imageheight);
				options.inJustDecodeBounds = false;
				final Bitmap bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

				int rotate = 0;
				ExifInterface exif1 = new ExifInterface(file.getAbsolutePath());

				String orientation = exif1.getAttribute(ExifInterface.TAG_ORIENTATION);
				// A picture without an orientation tag counts as normal and is not rotated.
				// Mirrored orientation values also fall through to a rotation of 0.
				int orientation_value = orientation != null ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL;

				if (orientation_value == ExifInterface.ORIENTATION_ROTATE_90)
					rotate = 90;
				else if (orientation_value == ExifInterface.ORIENTATION_ROTATE_180)
					rotate = 180;
				else if (orientation_value == ExifInterface.ORIENTATION_ROTATE_270)
					rotate = 270;

				Matrix matrix = new Matrix();
				// An unreadable picture decodes to null and is shown as an empty slide, so the show
				// goes on.
				if (bitmap1 != null)
					matrix.setRotate(rotate, (float) bitmap1.getWidth() / 2, (float) bitmap1.getHeight() / 2);
				// After the full decode, outWidth and outHeight hold the sampled size, so the copy
				// covers the whole bitmap. For 90 or 270 degrees, the rotated result has its width
				// and height swapped.
				final Bitmap rotatedBitmap1 = bitmap1 == null ? null : Bitmap.createBitmap(bitmap1, 0, 0, options.outWidth, options.outHeight, matrix, true);

				runOnUiThread(new Runnable() {

					public void run() {
						try {
							photoimage.setImageBitmap(rotatedBitmap1);
						} catch (OutOfMemoryError e) {
							Toast.makeText(PreviewScreen.this, "Picture too large", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(PreviewScreen.this, "load animation", Toast.LENGTH_SHORT).show();

						}
					}
				});

				// Animation names are matched case-insensitively against string resources. count
				// is incremented before the animation starts, so the end listener compares the
				// already advanced value with imagePaths.length.
				if (getResources().getString(R.string.fadein).equalsIgnoreCase(animationstr)) {
					count = count+1;
					// The entrance lasts 2000 ms. Only after it ends does the listener post the
					// next slide, so a slide takes about 2 s plus the interval plus the two 100 ms
					// sleeps.
					rope = YoYo.with(Techniques.FadeIn)
							.duration(2000)
							.interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);
									try {
										// This sleep runs inside the animation callback on the
										// main thread, so it also holds frame capture for 100 ms.
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									// The next slide is posted before the end check on purpose.
									// When count reaches imagePaths.length, the removeCallbacks
									// just below cancels this very post, so the show stops after
									// the last image instead of indexing past the array.
									mHandler.postDelayed(slideThread, timeinterval * 1000);
									// With three pictures, count becomes 1, 2 and then 3 across
									// the three slides, and only the third end callback takes this
									// branch.
									if (count == imagePaths.length) {

										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);

										// here call create video thread
										if (createvideoflag) {
											// captureThread was removed just above, so the frame
											// set is complete before the encoding task starts.
											new CreateVideo().execute("");
										}
									}
									// photoimage2 gets the same picture and starts a 2000 ms
									// FadeOut after timeinterval × 800 ms. With an interval of 2,
									// the fade starts 1600 ms after the entrance ends.
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000)
											.delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {
												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);
				} else if (getResources().getString(R.string.zoom).equalsIgnoreCase(animationstr)) {
					// Same sequence as the fade-in branch, with ZoomIn as the entrance.
					count = count+1;
					rope = YoYo.with(Techniques.ZoomIn).duration(2000).interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}
									}

									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				} else if (getResources().getString(R.string.slideup).equalsIgnoreCase(animationstr)) {
					count = count+1;
					rope = YoYo.with(Techniques.FadeInUp).duration(2000).interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}
									}
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				}

				else if (getResources().getString(R.string.slidedown).equalsIgnoreCase(animationstr)) {
					count = count+1;
					rope = YoYo.with(Techniques.FadeInDown).duration(2000).interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}
									}
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				}

				else if (getResources().getString(R.string.slideright).equalsIgnoreCase(animationstr)) {
					// The slideright setting plays FadeInLeft, and slideleft below plays
					// FadeInRight.
					count = count+1;
					rope = YoYo.with(Techniques.FadeInLeft).duration(2000)
							.interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}
									}
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				}

				else if (getResources().getString(R.string.slideleft).equalsIgnoreCase(animationstr)) {
					count = count+1;
					rope = YoYo.with(Techniques.FadeInRight).duration(2000)
							.interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}

									}
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				}

				else if (getResources().getString(R.string.random).equalsIgnoreCase(animationstr)) {

					// A technique is drawn for each slide. nextInt(6) returns 0 to 5, so any entry
					// of techniqarr can be picked, repeats included.
					final Random random = new Random();
					int intrnum = random.nextInt(techniqarr.length);
					count = count+1;
					rope = YoYo.with(techniqarr[intrnum]).duration(2000)
							.interpolate(new AccelerateDecelerateInterpolator())
							.withListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Log.e("length", "" + imagePaths.length);
									Log.e("count", "" + count);

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									mHandler.postDelayed(slideThread, timeinterval * 1000);
									if (count == imagePaths.length) {
										mHandler.removeCallbacks(slideThread);
										mHandler.removeCallbacks(captureThread);
										// here call create video thread
										if (createvideoflag) {
											new CreateVideo().execute("");
										}
									}
									photoimage2.setImageBitmap(rotatedBitmap1);
									rope1 = YoYo.with(Techniques.FadeOut).duration(2000).delay(timeinterval * 800)
											.interpolate(new AccelerateDecelerateInterpolator())
											.withListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

												@Override
												public void onAnimationEnd(Animator animation) {

												}
											}).playOn(photoimage2);

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}

							}).playOn(photoimage);

				}

				else if (animationstr.equals("none")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							count++;
							// As in the other branches, the next slide is posted first and cancelled
							// on the last picture, which a video run captures for its interval too.
							mHandler.postDelayed(slideThread, timeinterval * 1000);
							if (count == imagePaths.length) {
								mHandler.removeCallbacks(slideThread);
								if (createvideoflag) {
									// The last picture gets one more interval of capture before
									// the loop stops. With an interval of 2, up to about 100 extra
									// frames at 20 ms each are saved before CreateVideo starts.
									mHandler.postDelayed(new Runnable() {
										public void run() {
											mHandler.removeCallbacks(captureThread);
											new CreateVideo().execute("");
										}
									}, timeinterval * 1000);
								}
							}
						}
					});
				}

			}
		} catch (Exception e) {
			// Errors from decoding, EXIF reading or indexing are only printed. No next slide is
			// posted, so the show stops at this point.
			e.printStackTrace();
		}
	}

	/**
	 * Both loops are stopped so that no queued post runs against the destroyed activity. imgname
	 * is reset because it is static and outlives this instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		imgname = 0;
		mHandler.removeCallbacks(slideThread);
		mHandler.removeCallbacks(captureThread);
	}

	/**
	 * Fits the picture's proportions to maxResolution on its longer side. Landscape 4000 by 3000
	 * on a 1080 screen gives 1080 by 810, and portrait 3000 by 4000 gives 810 by 1080.
	 */
	private void getAspectRatio(String filename) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int width = options.outWidth;
		int height = options.outHeight;
		float aspectratio = (float) width / (float) height;

		float newWidth, newHeight;
		// A square picture has an aspect of exactly 1 and takes the else branch, which also gives
		// maxResolution on both sides.
		if (aspectratio > 1) {
			newWidth = maxResolution;
			newHeight = newWidth / aspectratio;
		} else {
			newHeight = maxResolution;
			newWidth = aspectratio * newHeight;
		}
		imagewidth = (int) newWidth;
		imageheight = (int) newHeight;

	}

	/**
	 * Returns a power of two no lower than 1. A picture already within reqWidth and reqHeight on
	 * both sides decodes at full size with 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;

	}

	/**
	 * True only between videoTask and the first slide, which starts captureThread.
	 */
	boolean startCapture = false;

	/**
	 * Restarts the show as a recording. It stops the preview animations and loops, blanks both
	 * image views, shows a progress dialog, clears old frames, resets count and imgname, and posts
	 * the first slide with capture and video creation enabled.
	 */
	public void videoTask(View v) {
		// FIT_XY stretches each picture to fill its view for the recorded frames.
		photoimage.setScaleType(ScaleType.FIT_XY);
		photoimage2.setScaleType(ScaleType.FIT_XY);
		
		// The watermark view is made visible only when showAd() returns true.
		if(showAd())
			watermark_img.setVisibility(View.VISIBLE);
		
		// stop(true) is called on each handle, so neither preview animation keeps playing into the
		// video run.
		if (rope != null)
			rope.stop(true);
		if (rope1 != null)
			rope1.stop(true);

		// Stops preview scheduling before the reset, so no earlier captureThread or slideThread run
		// mixes into the fresh frame sequence.
		mHandler.removeCallbacks(slideThread);
		mHandler.removeCallbacks(captureThread);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				photoimage.setImageBitmap(null);
				photoimage2.setImageBitmap(null);
				// The dialog cannot be dismissed by back or outside touch. Its Cancel button
				// deletes the saved frames and then ends the app process.
				pd = new ProgressDialog(PreviewScreen.this);
				pd.setTitle("Creating Video");
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteAllFrame();
						android.os.Process.killProcess(android.os.Process.myPid());
						finish();
					}
				});
				pd.show();
			}

		});

		// dialog_lay is shown for the whole recording. Nothing in this class hides it again before
		// finish().
		dialog_lay.setVisibility(View.VISIBLE);
		deleteAllFrame();
		count = 0;
		imgname = 0;
		// The 100 ms delay lets the dialog and blank views from the runnable above appear before
		// the first slide runs.
		mHandler.postDelayed(slideThread, 100);
		// These flags are set after the post but still before it runs, because slideThread is
		// delayed 100 ms on this same main thread. AnimateandSlideShow therefore starts capture on
		// the first slide and creates the video after the last one.
		startCapture = true;
		createvideoflag = true;

	}

	/**
	 * Stops both loops and closes the screen. imgname is reset because it is static.
	 */
	public void onClick(View view) {
		imgname = 0;
		mHandler.removeCallbacks(slideThread);
		mHandler.removeCallbacks(captureThread);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The base call already handles the back press; the removals and reset after it still run
		// in this call.
		super.onBackPressed();
		mHandler.removeCallbacks(slideThread);
		mHandler.removeCallbacks(captureThread);
		imgname = 0;
		finish();
	}

	/**
	 * Runs the encoding off the main thread. createVideo and createVideoWithAudio block their
	 * caller until ffmpeg finishes, so onPostExecute runs only after the outcome is known.
	 */
	private class CreateVideo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			// Without an audio path the video has no sound. Either way the returned string reaches
			// ReleaseActivity as the "path" extra once the video is made.
			if (AUDIOPATH == null)
				return createVideo();
			else
				return createVideoWithAudio();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String path) {
			// path cannot be null here, because both create methods build it by string
			// concatenation.
			Log.e("path :", path);
			if (videoMade)
				startActivity(new Intent(PreviewScreen.this, ReleaseActivity.class).putExtra("path", path));
			else
				Toast.makeText(PreviewScreen.this, "Video could not be created", Toast.LENGTH_LONG).show();
			// The screen closes whether or not the video was made.
			finish();
		}
	}

	/**
	 * Encodes the saved frames into a silent video under Photo Story/Photo Story Video and returns
	 * that path. It waits on a latch until ffmpeg reports finish, and success is recorded in
	 * videoMade.
	 */
	@SuppressLint("SimpleDateFormat")
	public String createVideo() {
		try {
			// The day-name field depends on the device locale, so file names vary by language.
			SimpleDateFormat SDF = new SimpleDateFormat("E dd,MM,yyyy hh:mm:ss a");
			String dtStart = SDF.format(new Date());
			// The name has second resolution. "E dd,MM,yyyy hh:mm:ss a" becomes
			// Day_dd-MM-yyyy_hh%mm%ss_AM.avi.
			dtStart = dtStart.replace(" ", "_").replace(",", "-").replace(":", "%");
			FileName = dtStart + ".avi";
			String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Photo Story"
					+ File.separator;

			PathVideo = Environment.getExternalStorageDirectory().getPath() + File.separator + "Photo Story"
					+ File.separator + "Photo Story Video";

			// The frame directory and the video subfolder are created if missing. out_Folder names
			// the frame directory again, so that check finds it already present.
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File videoFolder = new File(PathVideo + File.separator);
			if (!videoFolder.exists()) {
				videoFolder.mkdirs();
			}
			File out_Folder = new File(dirPath + File.separator);
			if (!out_Folder.exists()) {
				out_Folder.mkdirs();
			}
			try {

				String inputFiles = Environment.getExternalStorageDirectory() + "/Photo Story/";
				String startString = "image%d.jpg";
				String outputFiles = PathVideo + "/" + FileName;
				// Images are read at the rate they were captured, one every INTERVAL ms, and the fps
				// filter keeps one per second. For example, 500 captured frames make a 10 s clip of 10
				// frames.
				String[] commandffmpeg = { "-f", "image2", "-framerate", "" + 1000 / INTERVAL, "-i", inputFiles + startString, "-vf",
						"fps=1", "-pix_fmt", "yuv420p", outputFiles };
				try {

					// execute hands the command to the library, which reports back through this
					// handler. The path is returned once it has finished; videoMade tells whether
					// it succeeded. The gallery scan runs only from onFinish.
					final CountDownLatch encoded = new CountDownLatch(1);
					// If the library throws because a command is already running, the catch below
					// skips the wait. On a first run videoMade is then still false, so
					// onPostExecute shows the failure toast.
					ffmpeg.execute(commandffmpeg, new ExecuteBinaryResponseHandler() {
						@Override
						public void onSuccess(String message) {
							Log.e("onSuccess", message);
							videoMade = true;
						}

						@Override
						public void onProgress(String message) {
							Log.e("onProgress", message);
						}

						@Override
						public void onFailure(String message) {
							Log.e("onFailure", message);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							Log.e("onFinish", "Finish");
							// The gallery is told about the output file before the latch is
							// released. This call sits in onFinish, not onSuccess.
							galleryAddVideo(new File(outputFiles));
							encoded.countDown();
						}
					});
					// This blocks the AsyncTask's background thread with no timeout until onFinish
					// counts the latch down.
					encoded.await();
				} catch (FFmpegCommandAlreadyRunningException e) {
					// FFmpeg is already running
				}
				// The dialog is dismissed after the wait, or at once when the command was refused.
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The path is returned even when encoding failed. Callers must check videoMade before
		// using the file.
		return PathVideo + "/" + FileName;

	}

	/**
	 * Colours the status bar on Lollipop and later. Older versions are left unchanged.
	 * Color.parseColor throws IllegalArgumentException for a malformed code.
	 */
	void setStatusBar(String colcode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor(colcode));

		}
	}

	/**
	 * Same directory setup, naming, latch wait and success flag as createVideo, with the file at
	 * AUDIOPATH added as a second ffmpeg input.
	 */
	@SuppressLint("SimpleDateFormat")
	public String createVideoWithAudio() {
		try {

			SimpleDateFormat SDF = new SimpleDateFormat("E dd,MM,yyyy hh:mm:ss a");

			String dtStart = SDF.format(new Date());
			dtStart = dtStart.replace(" ", "_").replace(",", "-").replace(":", "%");

			FileName = dtStart + ".avi";
			String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Photo Story"
					+ File.separator;

			PathVideo = Environment.getExternalStorageDirectory().getPath() + File.separator + "Photo Story"
					+ File.separator + "Photo Story Video";

			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File videoFolder = new File(PathVideo + File.separator);
			if (!videoFolder.exists()) {
				videoFolder.mkdirs();
			}
			File out_Folder = new File(dirPath + File.separator);
			if (!out_Folder.exists()) {
				out_Folder.mkdirs();
			}

			try {

				String inputFiles = Environment.getExternalStorageDirectory() + "/Photo Story/";
				String startString = "image%d.jpg";
				String outputFiles = PathVideo + "/" + FileName;
				// The audio file is a second input. Frames are read at the capture rate here too.
				String[] commandffmpeg = { "-f", "image2", "-framerate", "" + 1000 / INTERVAL, "-i", inputFiles + startString, "-i",
						AUDIOPATH, "-vf", "fps=1", "-pix_fmt", "yuv420p", outputFiles };
				try {

					final CountDownLatch encoded = new CountDownLatch(1);
					ffmpeg.execute(commandffmpeg, new ExecuteBinaryResponseHandler() {
						@Override
						public void onSuccess(String message) {
							Log.e("onSuccess", message);
							videoMade = true;
						}

						@Override
						public void onProgress(String message) {
							Log.e("onProgress", message);
						}

						@Override
						public void onFailure(String message) {
							Log.e("onFailure", message);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							Log.e("onFinish", "Finish");
							galleryAddVideo(new File(outputFiles));
							encoded.countDown();
						}
					});
					encoded.await();
				} catch (FFmpegCommandAlreadyRunningException e) {
					// FFmpeg is already running
				}
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return PathVideo + "/" + FileName;

	}

	/**
	 * Deletes the entries directly inside Photo Story, where the frames are written. File.delete
	 * fails on a non-empty directory, so the Photo Story Video folder and the videos in it are
	 * kept.
	 */
	private void deleteAllFrame() {
		String sdpath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Photo Story"
				+ File.separator;
		File sddir = new File(sdpath);
		if (sddir.isDirectory()) {
			String[] children = sddir.list();
			for (int i = 0; i < children.length; i++) {
				Log.e("Delete", "" + i);
				File file = new File(sddir, children[i]);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	private void galleryAddVideo(File videoPath) {
		// From KitKat on, the new video is scanned; older versions get an ACTION_MEDIA_MOUNTED
		// broadcast instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// Scans the new video
			MediaScannerConnection.scanFile(this, new String[] { videoPath.getPath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(final String path, final Uri uri) {
							// The scan callback only logs the scanned path and its content URI.
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});

		} else {
			final Intent intent1 = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment
					.getExternalStorageDirectory()));
			sendBroadcast(intent1);
		}

	}

	/**
	 * The base class's billing-ready hook needs no work on this screen.
	 */
	@Override
	protected void iabReadyForWork() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
