package juno.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

	private static byte[] layout(Manager m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.saveToStream(out);
		return out.toByteArray();
	}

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
		Bitmap frame = null;
		for (int i = 0; i < 8; i++) {
			frame = WallpaperHost.frame();
		}
		// bg_alpha_pref defaults to 80%: the white wallpaper shows as grey 204 over black, and no white is left.
		boolean dimmed = false, white = false, fg = false;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int p = frame.getPixel(x, y);
				dimmed |= Math.abs(Color.red(p) - 204) <= 2 && Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
				white |= p == Color.WHITE;
				fg |= Color.red(p) > 230 && Color.green(p) < 180;
			}
		}
		assertTrue("dimmed wallpaper", dimmed && !white);
		assertTrue("elements drawn in the foreground colour", fg);
	}

	@Test
	public void newEngineRestoresSlot99() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.engine.setVisibility(true);
		WallpaperHost.idle();
		host.engine.setVisibility(false);
		WallpaperHost.idle();
		Manager first = Global.mManager;

		host.attach(false);
		assertNotSame(first, Global.mManager);
		assertArrayEquals(layout(first), layout(Global.mManager));
	}
}
