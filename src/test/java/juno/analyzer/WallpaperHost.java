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
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system for the wallpaper tests: gives the device a wallpaper and attaches AnalyzerMain's
 * engine the way the wallpaper manager does.
 */
public class WallpaperHost {
	public static final int WIDTH = 600;
	public static final int HEIGHT = 800;
	public static final int WALL_COLOR = Color.WHITE;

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
		Bitmap wall = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		wall.eraseColor(WALL_COLOR);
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One frame of the running engine's manager on a bitmap of the surface's size.
	 */
	public static Bitmap frame() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Global.mManager.onDraw(new Canvas(bitmap));
		return bitmap;
	}
}
