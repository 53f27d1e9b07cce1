/*
 * Drives AnalyzerSettings and AnalyzerSettingsElm under Robolectric while a wallpaper engine is
 * attached, so preference changes act on Global.mManager and on the frames it draws. Tests set
 * Global.TRIAL to false to reach save_pref, load_pref and the element screen, which the trial
 * screen lacks. choose opens a list preference's dialog, clicks an entry and idles the main looper
 * so the selection's effects are done before assertions. Layouts are compared as bytes from
 * WallpaperHost.saved or as element arrays from WallpaperHost.elements.
 */
package juno.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdView;

/**
 * Jobs 8 to 11: the settings screens of both editions, the element screen and the number settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { WallpaperHost.DeviceWallpaper.class, WallpaperHost.ScreenOn.class })
public class AnalyzerSettingsTest {
	// Kept so tests can show and hide the engine, which writes slot 99.
	private WallpaperHost mHost;

	@Before
	public void setUp() throws Exception {
		// Each test starts with an attached engine, so Global.mManager exists and the settings
		// screens act on a running layout.
		mHost = new WallpaperHost(false);
	}

	@After
	public void tearDown() {
		// Global.TRIAL is static and outlives each test; without this reset a test that cleared it
		// would leave the next test in the paid edition.
		Global.TRIAL = true;
	}

	/**
	 * Picks the list entry as the user does: tap the preference, then the entry in its dialog.
	 */
	private static void choose(PreferenceActivity activity, String key, int index) {
		// The cast throws ClassCastException if the key names a preference that is not a list.
		ListPreference pref = (ListPreference) activity.findPreference(key);
		pref.performClick(activity.getPreferenceScreen());
		// getDialog returns the dialog only after performClick has shown it.
		AlertDialog dialog = (AlertDialog) pref.getDialog();
		shadowOf(dialog).clickOnItem(index);
		// The list posts its dismiss to the dialog's decor view, which Robolectric never attaches.
		dialog.dismiss();
		// Runs what the click posted, so the chosen entry's listener has finished before the
		// caller checks.
		WallpaperHost.idle();
	}

	@Test
	public void trialScreenShowsFreeSettingsAndClosableBanner() {
		// With Global.TRIAL true, as tearDown leaves it, the free offset setting is listed but the
		// save and load slots are not.
		AnalyzerSettings activity = Robolectric.setupActivity(AnalyzerSettings.class);
		assertNotNull(activity.findPreference("wall_yoff_pref"));
		assertNull(activity.findPreference("save_pref"));
		assertNull(activity.findPreference("load_pref"));

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is the content view's last child: the ad view first, its close label second.
		LinearLayout banner = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		TextView close = (TextView) banner.getChildAt(1);
		// The ad has loaded, so its close label shows.
		assertEquals(View.VISIBLE, close.getVisibility());
		// Closing removes both children from the banner rather than hiding them, so its child
		// count drops to zero.
		close.performClick();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void buyDialogOnFirstOpeningOpensMarket() {
		AnalyzerSettings activity = Robolectric.setupActivity(AnalyzerSettings.class);
		// On the first opening in the trial edition the buy prompt is already showing as the
		// latest dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handling run, so the view intent for Global.MARKET_URL has
		// been started.
		WallpaperHost.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Global.MARKET_URL, market.getDataString());

		// A second opening shows no new dialog, so the prompt appears only once.
		Robolectric.setupActivity(AnalyzerSettings.class);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void paidSaveAndLoadSlotsWithFallbacks() throws Exception {
		Global.TRIAL = false;
		AnalyzerSettings activity = Robolectric.setupActivity(AnalyzerSettings.class);
		// Entry 2 of save_pref must write these bytes to save2.dat in the files directory.
		byte[] saved = WallpaperHost.saved(Global.mManager);
		choose(activity, "save_pref", 2);
		assertArrayEquals(saved, Files.readAllBytes(new File(activity.getFilesDir(), "save2.dat").toPath()));

		// Randomising first means the later match can only come from loading slot 2.
		Global.mManager.createRandomElements();
		choose(activity, "load_pref", 2);
		assertArrayEquals(saved, WallpaperHost.saved(Global.mManager));

		// Slot 3 was never saved and neither was slot 99: new random elements.
		choose(activity, "load_pref", 3);
		// The save format starts with two ints, 8 bytes, as WallpaperHost.elements reads them; a
		// longer result holds at least one new element.
		byte[] random = WallpaperHost.saved(Global.mManager);
		assertFalse(Arrays.equals(saved, random));
		assertTrue(random.length > 8);

		// Hiding saves slot 99, which an unsaved slot then falls back to.
		mHost.setVisible(true);
		mHost.setVisible(false);
		// Randomising again means a match after loading slot 4 can only come from slot 99.
		Global.mManager.createRandomElements();
		choose(activity, "load_pref", 4);
		assertArrayEquals(random, WallpaperHost.saved(Global.mManager));
	}

	@Test
	public void elementScreenRebuildsLayoutWithoutTheKind() throws Exception {
		Global.TRIAL = false;
		AnalyzerSettings settings = Robolectric.setupActivity(AnalyzerSettings.class);
		// The element screen is reached by clicking elm_screen; the started intent is captured
		// rather than run.
		settings.findPreference("elm_screen").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AnalyzerSettingsElm.class.getName(), intent.getComponent().getClassName());

		// Building from the captured intent gives the element screen the same intent the settings
		// screen sent.
		AnalyzerSettingsElm elm = Robolectric.buildActivity(AnalyzerSettingsElm.class, intent).setup().get();
		CheckBoxPreference poly = (CheckBoxPreference) elm.findPreference("poly_pref");
		// Unchecking poly_pref rebuilds the running layout at once, before any frame is drawn.
		poly.performClick(elm.getPreferenceScreen());
		assertFalse(poly.isChecked());
		// 7 is a poly chart's id in the saved layout.
		List<float[]> elements = WallpaperHost.elements();
		assertFalse(elements.isEmpty());
		// Index 0 of each array is the element's id.
		for (float[] e : elements) {
			assertTrue(e[0] != 7);
		}
	}

	@Test
	public void seekBarShowsRangeAndStoresReleasedValue() throws Exception {
		AnalyzerSettings activity = Robolectric.setupActivity(AnalyzerSettings.class);
		SeekBarPreference pref = (SeekBarPreference) activity.findPreference("wall_xoff_pref");
		// getView builds the row directly: a title group whose first child holds the title text
		// and whose second child is the value label, then the seek bar.
		ViewGroup view = (ViewGroup) pref.getView(null, activity.getListView());
		ViewGroup title = (ViewGroup) view.getChildAt(0);
		TextView value = (TextView) title.getChildAt(1);
		SeekBar bar = (SeekBar) view.getChildAt(1);
		assertEquals(activity.getString(R.string.wall_xoff_title), ((TextView) ((ViewGroup) title.getChildAt(0)).getChildAt(0)).getText().toString());
		// The shown value is 100 on a bar whose maximum is 200, the middle of the range.
		assertEquals("100", value.getText().toString());
		assertEquals(200, bar.getMax());

		// setProgress alone neither updates the label nor stores the value; only the release does,
		// and the value is kept as a string.
		bar.setProgress(150);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("150", value.getText().toString());
		assertEquals("150", PreferenceManager.getDefaultSharedPreferences(activity).getString("wall_xoff_pref", null));

		// With no elements, the frame shows the wallpaper moved right by half its width.
		WallpaperHost.load();
		// With 150 of 200 the wallpaper moves right by WIDTH / 2, 300 pixels, so x 290 is black
		// and x 310 is wallpaper dimmed to 204 within 2.
		Bitmap frame = WallpaperHost.frames(1);
		assertEquals(Color.BLACK, frame.getPixel(WallpaperHost.WIDTH / 2 - 10, 10));
		assertEquals(204, Color.red(frame.getPixel(WallpaperHost.WIDTH / 2 + 10, 10)), 2);
	}
}
