/*
 * Attaches AnalyzerMain's engine through WallpaperHost, sends it touches, offsets, visibility
 * changes and preference edits, then checks the results in Global.mManager's saved layout, in
 * drawn frames or in Global fields. Elements are {id, x, y, width, height} arrays:
 * WallpaperHost.load replaces the layout and frames(n) advances its animation by drawing n frames.
 * Preference edits are committed to the default SharedPreferences and show in the next frame or at
 * once in Global fields. tearDown restores Global.TRIAL because one test clears it.
 */
package juno.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 3 to 7 and 12: what the attached engine does with touches, scrolling, visibility and settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { WallpaperHost.DeviceWallpaper.class, WallpaperHost.ScreenOn.class })
public class WallpaperEngineTest {
	// A bar chart (id 1) and an oval chart (id 6), both 200 by 150 at the centre, and a clock (id 2).
	private static final float[] BAR = { 1, 300, 400, 200, 150 };
	// Same place and size as BAR, so both cover the centre and only their stacking order tells
	// them apart.
	private static final float[] OVAL = { 6, 300, 400, 200, 150 };
	private static final float[] CLOCK = { 2, 300, 400, 200, 200 };

	@After
	public void tearDown() {
		// Global.TRIAL is static; without this reset the paid edition would carry into later
		// tests.
		Global.TRIAL = true;
	}

	private static SharedPreferences prefs() {
		// commit writes synchronously, so the engine sees each edit before the test's next call.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void tapAddsAtThePointAndTapOnElementClosesIt() throws Exception {
		// An empty layout, so the first tap hits no element and adds one.
		WallpaperHost host = new WallpaperHost(false);
		WallpaperHost.load();
		host.tap(100, 200);
		List<float[]> elements = WallpaperHost.elements();
		assertEquals(1, elements.size());
		assertEquals(100, elements.get(0)[1], 0);
		assertEquals(200, elements.get(0)[2], 0);

		// Once open, the element closes over several frames, then is gone.
		WallpaperHost.frames(10);
		host.tap(100, 200);
		WallpaperHost.frames(1);
		assertEquals(1, WallpaperHost.elements().size());
		WallpaperHost.frames(10);
		assertTrue(WallpaperHost.elements().isEmpty());
	}

	@Test
	public void dragMovesTheElementAndBringsItToTheTop() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		WallpaperHost.load(BAR, OVAL);
		// The press lands inside both BAR and OVAL; the drag moves BAR, which is listed first, at
		// the bottom.
		host.touch(MotionEvent.ACTION_DOWN, 310, 410);
		host.touch(MotionEvent.ACTION_MOVE, 360, 460);
		host.touch(MotionEvent.ACTION_UP, 360, 460);
		WallpaperHost.frames(10);

		List<float[]> elements = WallpaperHost.elements();
		assertArrayEquals(OVAL, elements.get(0), 0);
		// BAR moved by the drag's 50 by 50 (300 + 50, 400 + 50), keeps its size and is now listed
		// last, on top.
		assertArrayEquals(new float[] { 1, 350, 450, 200, 150 }, elements.get(1), 0);
	}

	@Test
	public void lockedOrPreviewBottomTouchesChangeNothing() throws Exception {
		WallpaperHost host = new WallpaperHost(true);
		host.setVisible(true);
		WallpaperHost.load();
		// In preview the bottom twelfth holds the chooser's buttons.
		host.tap(100, WallpaperHost.HEIGHT - 10);
		// The tap at y 790 lies in the bottom twelfth, below 800 - 800 / 12, about 733, so nothing
		// is added.
		assertTrue(WallpaperHost.elements().isEmpty());

		// With lock_pref set, even a tap in the open upper area adds nothing.
		prefs().edit().putBoolean("lock_pref", true).commit();
		host.tap(100, 200);
		assertTrue(WallpaperHost.elements().isEmpty());
	}

	@Test
	public void scrollingMovesTheWallpaper() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		WallpaperHost.load();
		// With xPixels of -100 the wallpaper moves left by 100, so its right edge is at 500: x 490
		// is dimmed to 204 and x 510 is black.
		host.engineObject().onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		Bitmap frame = WallpaperHost.frames(1);
		assertTrue(WallpaperHost.grey(frame.getPixel(490, 10), 204));
		assertEquals(Color.BLACK, frame.getPixel(510, 10));
	}

	@Test
	public void autoWindowOpensAndClosesElements() throws Exception {
		new WallpaperHost(false);
		int before = WallpaperHost.elements().size();
		WallpaperHost.frames(300);
		// Without auto_pref, 300 frames neither add nor close elements.
		assertEquals(before, WallpaperHost.elements().size());

		prefs().edit().putBoolean("auto_pref", true).commit();
		// Each frame's count is compared with the count before it, catching at least one addition
		// and one closing within 300 frames.
		boolean added = false, closed = false;
		for (int i = 0; i < 300; i++) {
			int n = WallpaperHost.elements().size();
			WallpaperHost.frames(1);
			added |= WallpaperHost.elements().size() > n;
			closed |= WallpaperHost.elements().size() < n;
		}
		assertTrue(added && closed);
	}

	@Test
	public void hidingSavesSlot99AndShowingRestoresIt() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.setVisible(true);
		host.setVisible(false);
		byte[] saved = WallpaperHost.saved(Global.mManager);
		// Showing then hiding the engine wrote the layout to save99.dat in the files directory.
		File slot99 = new File(host.service.getFilesDir(), "save99.dat");
		assertArrayEquals(saved, Files.readAllBytes(slot99.toPath()));

		// Loading BAR changes the layout; showing again restores slot 99, so the bytes match the
		// saved ones and not BAR.
		WallpaperHost.load(BAR);
		host.setVisible(true);
		assertArrayEquals(saved, WallpaperHost.saved(Global.mManager));
	}

	@Test
	public void displaySettingsChangeTheNextFrame() throws Exception {
		new WallpaperHost(false);
		WallpaperHost.load(BAR);
		// The bar chart's frame: its bottom left corner is drawn in the foreground colour.
		Bitmap frame = WallpaperHost.frames(10);
		// BAR spans x 200 to 400 and y 325 to 475 about its centre, so (200, 475) is its frame's
		// corner.
		assertFalse(WallpaperHost.grey(frame.getPixel(200, 475), 204));

		// Opacity 40 dims white to 255 * 0.4 = 102; with frame_pref off the corner shows the
		// dimmed wallpaper; a y offset of 150 moves the wallpaper down by HEIGHT / 2, 400, so y
		// 390 is black and y 410 is wallpaper.
		prefs().edit().putString("bg_alpha_pref", "40").putBoolean("frame_pref", false)
				.putString("wall_yoff_pref", "150").putString("msgedit_pref", "Hello").commit();
		frame = WallpaperHost.frames(1);
		assertTrue(WallpaperHost.grey(frame.getPixel(200, 475), 102));
		// Moved down by half the wallpaper's height.
		assertEquals(Color.BLACK, frame.getPixel(10, 390));
		assertTrue(WallpaperHost.grey(frame.getPixel(10, 410), 102));
		assertEquals("Hello", Global.mMessage);

		prefs().edit().putString("msgedit_pref", " ").commit();
		// A message of only blanks falls back to the default text, with no frame drawn.
		assertEquals("Nazo Analyzer", Global.mMessage);
	}

	private static void paidSettings() {
		// Green foreground, full opacity, clock type 2 and clocks turned off.
		prefs().edit().putString("color_r_pref", "0").putString("color_g_pref", "255").putString("color_b_pref", "0")
				.putString("opacity_pref", "100").putString("clocktype_pref", "2").putBoolean("clock_pref", false).commit();
	}

	@Test
	public void paidSettingsApplyOnlyWithoutTrial() throws Exception {
		new WallpaperHost(false);
		// A clock alone, without its frame.
		prefs().edit().putBoolean("frame_pref", false).commit();
		WallpaperHost.load(CLOCK);
		Bitmap normal = WallpaperHost.frames(10);
		byte[] layout = WallpaperHost.saved(Global.mManager);
		// A baseline taken in the trial edition: the frame, layout and foreground colour.
		int color = Global.mFgPaint.getColor();

		paidSettings();
		// In the trial edition these settings change neither the colour, the frame nor the layout.
		assertEquals(color, Global.mFgPaint.getColor());
		assertTrue(normal.sameAs(WallpaperHost.frames(1)));
		assertArrayEquals(layout, WallpaperHost.saved(Global.mManager));

		Global.TRIAL = false;
		// Clearing first means the paid edition applies paidSettings from the defaults: the colour
		// becomes green and clocks leave the layout.
		prefs().edit().clear().putBoolean("frame_pref", false).commit();
		paidSettings();
		assertEquals(0xFF00FF00, Global.mFgPaint.getColor());
		for (float[] e : WallpaperHost.elements()) {
			assertTrue(e[0] != CLOCK[0]);
		}
		// Back to the first colour, the clock draws as a barcode.
		prefs().edit().putString("color_r_pref", "255").putString("color_g_pref", "136").putString("color_b_pref", "136").commit();
		// Reloading the clock with clock type 2 still set draws a frame unlike the trial baseline.
		WallpaperHost.load(CLOCK);
		assertFalse(normal.sameAs(WallpaperHost.frames(10)));
	}

	@Test
	public void launcherProWarningOnlyWhenInstalled() throws Exception {
		new WallpaperHost(false);
		// No warning while the launcher package is not installed.
		assertEquals(0, ShadowToast.shownToastCount());

		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.fede.launcher";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
		// Attaching a new engine after installing com.fede.launcher shows the warning toast.
		new WallpaperHost(false);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.LauncherPro_warning), ShadowToast.getTextOfLatestToast());
	}
}
