/*
 * Checks MyDummyActivity's setup button: when the live wallpaper chooser can start, the click
 * launches it and the activity finishes; when starting it throws, no intent is recorded and the
 * activity stays open.
 */
package juno.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the launcher screen opens the live wallpaper chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDummyActivityTest {

	@Test
	public void setupButtonStartsChooserAndFinishes() {
		MyDummyActivity activity = Robolectric.setupActivity(MyDummyActivity.class);
		activity.findViewById(R.id.setup_button).performClick();

		// The shadow records started intents instead of launching them.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutChooserTheScreenStays() {
		Application app = RuntimeEnvironment.getApplication();
		// No activity answers the chooser's action, so startActivity throws ActivityNotFoundException.
		shadowOf(app).checkActivities(true);
		MyDummyActivity activity = Robolectric.setupActivity(MyDummyActivity.class);
		activity.findViewById(R.id.setup_button).performClick();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
