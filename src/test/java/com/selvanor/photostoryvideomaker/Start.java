/*
 * main runs this class's single test through JUnitCore and exits 0 on success, 1 otherwise, so it
 * can be launched as a program. The test resolves the launcher activity from the manifest rather
 * than naming a class. It then builds that activity with the launcher intent and draws its whole
 * window into a PNG.
 */
package com.selvanor.photostoryvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test): opens the launcher activity in Robolectric, the host here, as the system
 * would, and saves a picture of its screen to target/start.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher match; it throws IndexOutOfBoundsException if the manifest
		// declares none for this package.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the window is laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height after setup.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, so it must be run from the project root where target
		// exists.
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(info.activityInfo.name + " started; its screen: " + file);
	}
}
