package juno.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import juno.analyzer.elements.Manager;

/**
 * Job 2: the wallpaper starts, fills its consoles from the assets and draws frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { WallpaperHost.DeviceWallpaper.class, WallpaperHost.ScreenOn.class })
public class AnalyzerMainTest {

	@Test
	public void engineStartsAndDrawsDimmedWallpaperWithElements() throws Exception {
		WallpaperHost host = new WallpaperHost(false);

		List<String> lines = new ArrayList<String>();
		for (String name : new String[] { "text0.txt", "text1.txt", "text2.txt" }) {
			BufferedReader in = new BufferedReader(new InputStreamReader(host.service.getAssets().open(name)));
			for (String s = in.readLine(); s != null; s = in.readLine()) {
				lines.add(s.replace("\t", " "));
			}
		}
		assertTrue(Global.mLines.containsAll(lines));

		// Elements open over the first frames.
		Bitmap frame = WallpaperHost.frames(8);
		// bg_alpha_pref defaults to 80%: the white wallpaper shows as grey 204 over black, and no white is left.
		boolean dimmed = false, white = false, fg = false;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int p = frame.getPixel(x, y);
				dimmed |= WallpaperHost.grey(p, 204);
				white |= p == Color.WHITE;
				fg |= Color.red(p) > 230 && Color.green(p) < 180;
			}
		}
		assertTrue("dimmed wallpaper", dimmed && !white);
		assertTrue("elements drawn in the foreground colour", fg);
	}

	@Test
	public void onlyTheFirstConsoleIsUnframed() throws Exception {
		new WallpaperHost(false);
		// The four consoles come first: unframed is a third of the narrower side by two thirds of the height,
		// framed is half the width at 4:3.
		List<float[]> elements = WallpaperHost.elements();
		for (int i = 0; i < 4; i++) {
			float[] size = i == 0 ? new float[] { 3, 200, 533 } : new float[] { 3, 300, 225 };
			assertArrayEquals(size, new float[] { elements.get(i)[0], elements.get(i)[3], elements.get(i)[4] }, 0);
		}
	}

	@Test
	public void newEngineRestoresSlot99() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.setVisible(true);
		host.setVisible(false);
		Manager first = Global.mManager;

		host.attach(false);
		assertNotSame(first, Global.mManager);
		assertArrayEquals(WallpaperHost.saved(first), WallpaperHost.saved(Global.mManager));
	}
}
