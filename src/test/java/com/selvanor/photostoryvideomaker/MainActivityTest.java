/*
 * Installs three fake image paths and no audio, then drives MainActivity in Robolectric. It checks
 * that the list shows the photos in media-store order. It checks that Preview passes only the
 * ticked ones in list order and stores the chosen transition and seconds. It also checks that
 * Preview with nothing ticked only shows a toast and starts nothing.
 */
package com.selvanor.photostoryvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;
	ListView photos;

	@Before
	public void start() {
		// Must run before the activity is built, because onCreate queries the media store only
		// once.
		FakeMedia.install(new Object[][] { { "/sdcard/DCIM/a.jpg" }, { "/sdcard/DCIM/b.jpg" }, { "/sdcard/DCIM/c.jpg" } },
				new Object[][] {});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		photos = (ListView) main.findViewById(R.id.photolist);
	}

	@Test
	public void startListsTheDevicePhotos() {
		assertEquals(3, photos.getCount());
		assertEquals("/sdcard/DCIM/b.jpg", photos.getItemAtPosition(1));
	}

	@Test
	public void previewGetsTheTickedPhotosInListOrderAndTheChosenTransitionAndSeconds() {
		// Ticked out of order on purpose, so the expected [a, c] proves list order rather than
		// tick order.
		photos.setItemChecked(2, true);
		photos.setItemChecked(0, true);
		((Spinner) main.findViewById(R.id.transition)).setSelection(2);
		((Spinner) main.findViewById(R.id.seconds)).setSelection(2);
		// A null View is enough, since preview never reads its argument.
		main.preview(null);

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewScreen.class.getName(), started.getComponent().getClassName());
		assertArrayEquals(new String[] { "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg" }, started.getStringArrayExtra("url"));
		// Position 2 of each spinner is expected to give "zoom" and 3 seconds from the app's
		// spinner entries.
		assertEquals("zoom", main.getSharedPreferences("animpref", 0).getString("animationval", null));
		assertEquals(3, main.getSharedPreferences("timeinteval", 0).getInt("timevalue", 0));
	}

	@Test
	public void previewWithNothingTickedOnlyToasts() {
		// Nothing is ticked in this fresh activity, so preview must return before writing
		// preferences or starting anything.
		main.preview(null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Please select at least one photo", ShadowToast.getTextOfLatestToast());
	}
}
