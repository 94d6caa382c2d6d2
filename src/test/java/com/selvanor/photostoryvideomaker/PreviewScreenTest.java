/*
 * Drives PreviewScreen the way a user reaches it, from MainActivity with real JPEGs written to
 * Robolectric's external storage. It checks slide order, EXIF rotation, timing, the fade
 * transition and the end of the show. The video tests run the capture and the machine's ffmpeg to
 * a finished AVI, with and without a song, and check the failure path and cancel. The main
 * looper's clock is advanced by hand to drive the slide timer and posted callbacks.
 */
package com.selvanor.photostoryvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
	/**
	 * PreviewScreen writes its captured frames here as image0.jpg, image1.jpg and so on. The
	 * finished video goes into its "Photo Story Video" subfolder.
	 */
	File frames = new File(Environment.getExternalStorageDirectory(), "Photo Story");

	/** A real JPEG of one colour; rotate90 adds the EXIF tag that asks for a quarter turn. */
	static String photo(String name, int color, int width, int height, boolean rotate90) throws Exception {
		// Written at the root of external storage, so a MainActivity row's path points straight at
		// it.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The tag is set after compress, which writes no orientation. saveAttributes rewrites the
		// file with it.
		if (rotate90) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
			exif.saveAttributes();
		}
		return file.getAbsolutePath();
	}

	/** Opens PreviewScreen from MainActivity with both photos ticked, as the user does. */
	PreviewScreen preview(int transition, String song) throws Exception {
		// Red is listed first, 40x20 and tagged for a quarter turn; blue second, 30x30 and not
		// rotated.
		FakeMedia.install(new Object[][] { { photo("red.jpg", Color.RED, 40, 20, true) },
				{ photo("blue.jpg", Color.BLUE, 30, 30, false) } }, new Object[][] {});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (song != null) {
			// Same path as the app: chooseSong starts SongList, and receiveResult with code 2
			// plays back SongList's answer.
			main.chooseSong(null);
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2, new Intent().putExtra("path", song));
		}
		((ListView) main.findViewById(R.id.photolist)).setItemChecked(0, true);
		((ListView) main.findViewById(R.id.photolist)).setItemChecked(1, true);
		((Spinner) main.findViewById(R.id.transition)).setSelection(transition);
		main.preview(null);
		// Reusing the exact intent MainActivity started gives PreviewScreen the same "url" and
		// "audiopath" extras.
		return Robolectric.buildActivity(PreviewScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void idleFor(long millis) {
		// Moves the main looper's clock forward and runs every task that falls due, including
		// PreviewScreen's slide changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Bitmap shown(PreviewScreen screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void previewShowsEachPhotoInOrderRotatedThenStops() throws Exception {
		PreviewScreen screen = preview(0, null);
		// A 40x20 photo shown as 20 wide and 40 high proves the EXIF quarter turn was applied.
		assertEquals(20, shown(screen, R.id.ImageView1).getWidth());
		assertEquals(40, shown(screen, R.id.ImageView1).getHeight());
		// OR-ing 0x0F0F0F sets the low four bits of each channel on both sides, so small JPEG
		// errors pass: decoded 0xFFFE0302 and pure red both become 0xFFFF0F0F.
		assertEquals(Color.RED | 0x0F0F0F, shown(screen, R.id.ImageView1).getPixel(10, 20) | 0x0F0F0F);
		// The seconds spinner is left at its default, which this timing expects to be one second
		// per slide.
		idleFor(1000);
		assertEquals(Color.BLUE | 0x0F0F0F, shown(screen, R.id.ImageView1).getPixel(15, 15) | 0x0F0F0F);
		// Ten more seconds still show the 30-wide blue photo and count stays 2, so the show stops
		// rather than looping.
		idleFor(10000);
		assertEquals(30, shown(screen, R.id.ImageView1).getWidth());
		assertEquals(2, screen.count);
		screen.onClick(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fadeInPreviewFadesEachFinishedPhotoOutAndBackEndsIt() throws Exception {
		// Robolectric plays animations through while idling, so the whole show has run here.
		PreviewScreen screen = preview(1, null);
		// With the fade transition, the last photo ends in ImageView2 at zero alpha, with
		// ImageView1 fully opaque.
		assertEquals(30, shown(screen, R.id.ImageView2).getWidth());
		assertEquals(0f, screen.findViewById(R.id.ImageView2).getAlpha(), 0.01f);
		assertEquals(1f, screen.findViewById(R.id.ImageView1).getAlpha(), 0.01f);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	/** Runs the video task to its end and returns what it opened next, if anything. */
	Intent createVideo(String song) throws Exception {
		PreviewScreen screen = preview(0, song);
		// The watermark must be visible as soon as the task starts, because Billing is unpaid by
		// default.
		screen.videoTask(null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark_img).getVisibility());
		// Each round gives 100 ms of looper time and 50 ms of real time for the ffmpeg process,
		// about 30 s of real time at most.
		for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
			idleFor(100);
			Thread.sleep(50);
		}
		assertTrue("the video run never ended", screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	static byte[] checkAvi(Intent release) throws Exception {
		// ReleaseActivity receives the finished video's path.
		assertEquals(ReleaseActivity.class.getName(), release.getComponent().getClassName());
		File video = new File(release.getStringExtra("path"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Story/Photo Story Video"),
				video.getParentFile());
		assertTrue(video.getName().endsWith(".avi"));
		byte[] bytes = Files.readAllBytes(video.toPath());
		// An AVI starts with "RIFF" at byte 0, a 4-byte size, then the form type "AVI " at byte 8.
		assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("AVI ", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
		// The media scanner must have been given a path under external storage, so the new file
		// gets indexed.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString()
				.contains(Environment.getExternalStorageDirectory().toString()));
		return bytes;
	}

	@Test
	public void videoWithSongHasFramesWatermarkAndSound() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		// Needs ffmpeg on the PATH: it turns a 2-second lavfi sine source into a real mp3.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2",
				song.getPath()).inheritIO().start().waitFor());
		byte[] avi = checkAvi(createVideo(song.getPath()));
		// "auds" is the AVI stream type for audio. ISO-8859-1 maps each byte to one char, so the
		// search sees the raw bytes.
		assertTrue(new String(avi, StandardCharsets.ISO_8859_1).contains("auds"));

		Bitmap frame = BitmapFactory.decodeFile(new File(frames, "image0.jpg").getPath());
		// Frames come out 480x640 whatever the photo sizes (40x20 and 30x30).
		assertArrayEquals(new int[] { 480, 640 }, new int[] { frame.getWidth(), frame.getHeight() });
		int corner = frame.getPixel(476, 636);
		assertEquals(0x42, Color.red(corner), 12);
		assertNotNull(BitmapFactory.decodeFile(new File(frames, "image1.jpg").getPath()));
	}

	@Test
	public void videoWithoutSongHasNoSoundLastsAsLongAsTheShowAndEndsOnTheLastPhoto() throws Exception {
		byte[] avi = checkAvi(createVideo(null));
		assertFalse(new String(avi, StandardCharsets.ISO_8859_1).contains("auds"));
		// two photos of one second each, at the one frame a second that the fps filter keeps
		int videoFrames = ByteBuffer.wrap(avi, 48, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		assertTrue("frames: " + videoFrames, videoFrames >= 1 && videoFrames <= 3);
		// The highest image index is the last frame captured, which must show the second, blue
		// photo.
		int captured = frames.list((dir, name) -> name.startsWith("image")).length;
		Bitmap last = BitmapFactory.decodeFile(new File(frames, "image" + (captured - 1) + ".jpg").getPath());
		assertEquals(Color.BLUE | 0x0F0F0F, last.getPixel(240, 320) | 0x0F0F0F);
	}

	@Test
	public void brokenSongMakesNoVideoAndSaysSo() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "broken.mp3");
		// Text saved as .mp3 makes ffmpeg fail, so nothing is started and only the failure toast
		// shows.
		Files.write(song.toPath(), "not audio".getBytes(StandardCharsets.US_ASCII));
		assertNull(createVideo(song.getPath()));
		assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadablePhotoIsAnEmptySlideAndTheShowGoesOn() throws Exception {
		File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
		Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.US_ASCII));
		// Built without MainActivity: the first "url" path holds text that cannot decode as an
		// image.
		PreviewScreen screen = Robolectric.buildActivity(PreviewScreen.class, new Intent().putExtra("url",
				new String[] { broken.getPath(), photo("blue.jpg", Color.BLUE, 30, 30, false) })).setup().get();
		// After one second the blue photo shows, so the unreadable one still took its slot and
		// count reaches 2.
		idleFor(1000);
		assertEquals(Color.BLUE | 0x0F0F0F, shown(screen, R.id.ImageView1).getPixel(15, 15) | 0x0F0F0F);
		assertEquals(2, screen.count);
	}

	@Test
	public void cancelDeletesTheFrames() throws Exception {
		PreviewScreen screen = preview(0, null);
		screen.videoTask(null);
		// Half a second of looper time lets the capture write at least image0.jpg before
		// cancelling.
		idleFor(500);
		assertTrue(new File(frames, "image0.jpg").exists());
		// pd is the progress dialog of the video task, and its negative button cancels.
		screen.pd.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the cancel posted, which deletes the frames and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		// The process is killed on a device; here the capture loop goes on, so only the old frames are checked.
		assertFalse(new File(frames, "image0.jpg").exists());
		assertTrue(screen.isFinishing());
	}
}
