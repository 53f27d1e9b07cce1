package juno.analyzer;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import juno.analyzer.elements.Manager;

/**
 * Plays the system for the wallpaper tests: gives the device a wallpaper and attaches AnalyzerMain's
 * engine the way the wallpaper manager does.
 */
public class WallpaperHost {
	public static final int WIDTH = 600;
	public static final int HEIGHT = 800;

	/**
	 * Robolectric's wallpaper service answers no drawable; the device's wallpaper is the bitmap set last.
	 */
	@Implements(WallpaperManager.class)
	public static class DeviceWallpaper extends ShadowWallpaperManager {
		@Implementation
		protected Drawable getDrawable() {
			Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
			return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
		}
	}

	/**
	 * Robolectric's display never commits a power state; the screen is on, so the engine reports its visibility.
	 */
	@Implements(Display.class)
	public static class ScreenOn extends ShadowDisplay {
		@Implementation
		protected int getCommittedState() {
			return Display.STATE_ON;
		}
	}

	public final AnalyzerMain service = Robolectric.setupService(AnalyzerMain.class);
	public IWallpaperEngine engine;

	/**
	 * Sets a plain white device wallpaper, then attaches a new engine.
	 */
	public WallpaperHost(boolean preview) throws Exception {
		// Each host starts as a new process does: the settings that only the paid edition sets are as shipped.
		Global.mPrefCount = 0;
		Global.mFlags = Global.FLAG_ALL;
		Global.mColor = Global.DEF_COLOR;
		Global.mOpacityFg = Global.DEF_OPACITY_FG;
		Global.mOpacityBg = Global.DEF_OPACITY_BG;
		Global.mClockType = 0;
		Bitmap wall = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		wall.eraseColor(Color.WHITE);
		WallpaperManager.getInstance(service).setBitmap(wall);
		attach(preview);
	}

	public void attach(boolean preview) throws RemoteException {
		IWallpaperConnection connection = new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine e, int displayId) {
				engine = e;
			}
			public void engineShown(IWallpaperEngine e) {
			}
			public ParcelFileDescriptor setWallpaper(String name) {
				return null;
			}
			public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
			}
			public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
			}
		};
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, WIDTH, HEIGHT,
						new Rect(), 0, WallpaperManager.FLAG_SYSTEM, null);
		idle();
	}

	/**
	 * The engine object behind the system's handle.
	 */
	public WallpaperService.Engine engineObject() {
		return ReflectionHelpers.getField(engine, "mEngine");
	}

	public void setVisible(boolean visible) throws RemoteException {
		engine.setVisibility(visible);
		idle();
	}

	public void touch(int action, float x, float y) throws RemoteException {
		engine.dispatchPointer(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	public void tap(float x, float y) throws RemoteException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The running layout in the manager's save format.
	 */
	public static byte[] saved(Manager manager) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager.saveToStream(out);
		return out.toByteArray();
	}

	/**
	 * The running layout, one {id, x, y, width, height} an element, bottom first.
	 */
	public static List<float[]> elements() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved(Global.mManager)));
		in.readInt();
		List<float[]> list = new ArrayList<float[]>();
		for (int n = in.readInt(); n > 0; n--) {
			list.add(new float[] { in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat() });
		}
		return list;
	}

	/**
	 * Replaces the running layout, one {id, x, y, width, height} an element.
	 */
	public static void load(float[]... elements) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(elements.length);
		for (float[] e : elements) {
			out.writeInt((int) e[0]);
			for (int i = 1; i < 5; i++) {
				out.writeFloat(e[i]);
			}
		}
		Global.mManager.loadFromStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * The last of n frames that the running engine's manager draws, each on a new bitmap of the surface's size.
	 */
	public static Bitmap frames(int n) {
		Bitmap bitmap = null;
		for (int i = 0; i < n; i++) {
			bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			Global.mManager.onDraw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/**
	 * The white wallpaper dimmed to this level over black.
	 */
	public static boolean grey(int pixel, int level) {
		return Math.abs(Color.red(pixel) - level) <= 2 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
	}
}
