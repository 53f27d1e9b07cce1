/*
 * Runs a live wallpaper. Each engine owns a Manager that holds the drawn text and shape elements.
 * The engine restores that Manager from the temporary slot or generates it randomly, and copies
 * shared preferences into static fields of Global before repainting. Drawing is a loop that
 * reschedules itself on the Handler: drawFrame paints once and, while visible, posts itself again
 * after 16 ms. When hidden, the engine saves the Manager to the temporary slot and reloads it when
 * shown. Surface, offset and touch events go to the Manager, followed by a redraw.
 */
package juno.analyzer;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import juno.analyzer.elements.Manager;

public class AnalyzerMain extends WallpaperService {
	/**
	 * Shared by every engine. drawFrame reschedules itself through it, and removeCallbacks on it
	 * cancels an engine's pending frame.
	 */
	private final Handler mHandler = new Handler();// メインスレッドのハンドラ

	@Override
	public Engine onCreateEngine() {
		// Runs each time the system asks for an engine, so the warning toast can appear more than
		// once.
		Global.showLauncherProWarning(this);
		return new MyEngine();
	}

	class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private Manager mManager = null;
		/**
		 * A single Runnable instance, so removeCallbacks can cancel a queued frame before a new
		 * one is posted.
		 */
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Decides whether drawFrame schedules another frame; false until the first visibility
		 * callback.
		 */
		private boolean mVisible = false;

		/**
		 * コンストラクタ
		 */
		MyEngine() {
			// Fills Global's static line list, which getRandomText picks from.
			Global.addTexts(getResources());// 背景の文字列オブジェクトに文字列を追加
			mManager = new Manager();// 背景の文字列・図形オブジェクト
			if (!mManager.loadFromSlot(getApplicationContext(), Global.TMP_SLOT)) {
				mManager.createRandomElements();// 保存データが無ければランダムに生成
			}
			// Publishes this engine's Manager so the settings screen can save and load slots
			// through it; the engine built last replaces any earlier one.
			Global.mManager = mManager;

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			pref.registerOnSharedPreferenceChangeListener(this);
			// A null key takes the final branch, so every stored setting is applied once at
			// construction.
			onSharedPreferenceChanged(pref, null);

			// Keeps the current system wallpaper bitmap in Global for drawing.
			Global.mWallImage = ((BitmapDrawable) getWallpaper()).getBitmap();
		}

		/**
		 * Syncs one bit of Global.mFlags with a boolean preference and reports whether it changed.
		 * For example, if FLAG_CLOCK (2) is set and "clock_pref" is now false, delFlag clears bit
		 * 2 and true is returned. An unchanged value returns false and leaves the flags alone.
		 */
		public boolean setElementFlags(SharedPreferences prefs, String name, int flag, boolean def) {
			boolean new_val, old_val;
			old_val = Global.hasFlag(flag);
			new_val = prefs.getBoolean(name, def);
			if (new_val != old_val) {
				if (new_val) {
					Global.addFlag(flag);
				} else {
					Global.delFlag(flag);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
			Log.v("juno", String.format("PREF %s key=%s", prefs, key));

			// Save and load keys only move data between the Manager and a slot and skip the
			// repaint; any other key, or null, re-reads all settings.
			if (key != null && key.compareTo("save_pref") == 0) {
				String val = prefs.getString("save_pref", "0");
				Global.locationPrefChanged(mManager, getApplicationContext(), key, val);

			} else if (key != null && key.compareTo("load_pref") == 0) {
				String val = prefs.getString("load_pref", "0");
				Global.locationPrefChanged(mManager, getApplicationContext(), key, val);

			} else {
				setElementFlags(prefs, "frame_pref", Global.FLAG_FRAME, true);
				setElementFlags(prefs, "lock_pref", Global.FLAG_LOCKED, false);

				try {
					// Integer.decode accepts decimal or 0x-prefixed text. The percentage is scaled
					// to 0–255, e.g. 80 gives 80*255/100 = 204. On a parse failure the previous
					// value stays.
					int val = Integer.decode(prefs.getString("bg_alpha_pref", "80"));
					// 0～255:半透明バックグラウンド用
					Global.mWallAlpha = val * 255 / 100;
				} catch (NumberFormatException e) {
					Log.e("juno", e.getMessage());
				}
				Global.mMessage = prefs.getString("msgedit_pref", "");
				if (Global.mMessage.trim().length() == 0) {
					Global.mMessage = Global.DEF_MESSAGE;
				}
				Global.mAutoWindow = prefs.getBoolean("auto_pref", false);

				// Color, opacity, clock type and element toggles are read only outside trial mode;
				// in trial mode Global's defaults stay.
				if (!Global.TRIAL) {
					try {
						int r, g, b;
						// PRO版の設定(RGBカラー)
						r = Integer.decode(prefs.getString("color_r_pref", "0xFF"));// デフォルトは#FF8888
						g = Integer.decode(prefs.getString("color_g_pref", "0x88"));
						b = Integer.decode(prefs.getString("color_b_pref", "0x88"));
						// Packs the channels as 0xRRGGBB; the defaults give 0xFF8888.
						Global.mColor = (r << 16) | (g << 8) | b;
					} catch (NumberFormatException e) {
						Log.e("juno", e.getMessage());
					}

					try {
						int val = Integer.decode(prefs.getString("opacity_pref", "80"));// 80%…表画面用初期値
						// 0～255:半透明
						Global.mOpacityFg = val * 255 / 100;// 透明度0%(表示無し)～100%(不透明)
						// Background alpha is a fifth of the foreground alpha, e.g. 204*2/10 = 40.
						Global.mOpacityBg = Global.mOpacityFg * 2 / 10;// 背景半透明
					} catch (NumberFormatException e) {
						Log.e("juno", e.getMessage());
					}

					try {
						int val = Integer.decode(prefs.getString("clocktype_pref", "0"));
						Global.mClockType = val;
					} catch (NumberFormatException e) {
						Log.e("juno", e.getMessage());
					}

					// Accumulating with |= makes every setElementFlags call run, even after an
					// earlier one reported a change.
					boolean elm_flag_changed = false;
					elm_flag_changed |= setElementFlags(prefs, "console_pref", Global.FLAG_CONSOLE, true);
					elm_flag_changed |= setElementFlags(prefs, "clock_pref", Global.FLAG_CLOCK, true);
					elm_flag_changed |= setElementFlags(prefs, "lissajous_pref", Global.FLAG_LISSAJOUS, true);
					elm_flag_changed |= setElementFlags(prefs, "random_pref", Global.FLAG_RANDOM, true);
					elm_flag_changed |= setElementFlags(prefs, "bar_pref", Global.FLAG_BAR, true);
					elm_flag_changed |= setElementFlags(prefs, "oval_pref", Global.FLAG_OVAL, true);
					elm_flag_changed |= setElementFlags(prefs, "poly_pref", Global.FLAG_POLY, true);
					elm_flag_changed |= setElementFlags(prefs, "msg_pref", Global.FLAG_MESSAGE, true);

					Log.d("juno", "elm_flag_changed = " + String.valueOf(elm_flag_changed));

					// Toggling any element type regenerates the whole random layout.
					if (elm_flag_changed) {
						mManager.createRandomElements();
					}
				}

				try {
					// Stored values are offset by 100, so "100" means 0 percent and "150" means
					// +50.
					Global.mWallPosXPercent = Integer.decode(prefs.getString("wall_xoff_pref", "100")) - 100;
					Global.mWallPosYPercent = Integer.decode(prefs.getString("wall_yoff_pref", "100")) - 100;
				} catch (NumberFormatException e) {
					Log.e("juno", e.getMessage());
				}

				// Paints must be rebuilt from the new color and opacity before the immediate
				// repaint.
				Global.updatePaint();
				drawFrame();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent is not delivered to the engine.
			super.setTouchEventsEnabled(true);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (action.equals(WallpaperManager.COMMAND_TAP)) {
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops a destroyed engine from reacting to later preference edits and cancels its
			// queued frame.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// isPreview is true while the wallpaper is shown in the picker preview.
			mManager.mIsWallpaperPreview = isPreview();

			if (visible) {
				// Restores what was saved to the temporary slot when hidden. drawFrame then
				// restarts the frame loop because mVisible is now true.
				mManager.loadFromSlot(getApplicationContext(), Global.TMP_SLOT);
				drawFrame();

			} else {
				// Stops the loop while hidden and persists the current layout for the next show.
				mHandler.removeCallbacks(mDrawFrame);
				mManager.saveToSlot(getApplicationContext(), Global.TMP_SLOT);

			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The Manager gets the new size before the next paint uses it.
			mManager.onSurfaceChanged(width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible keeps drawFrame from posting further frames after the surface is
			// gone.
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			Log.d("juno", String.format("Engine.onOffsetChanged offset=(%s %s) step=(%s %s) pixels=(%s %s)", xOffset, yOffset,
					xStep, yStep, xPixels, yPixels));
			// Only the horizontal pixel offset is passed on.
			mManager.onOffsetChanged(xPixels);
			drawFrame();
		}

		/**
		 * ホームウインドバックグラウンドタッチイベント
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// The Manager sees the event before the base class handles it.
			mManager.onTouch(event);
			super.onTouchEvent(event);
		}

		/**
		 * 背景描画ルーチン
		 */
		@SuppressLint("WrongCall")
		void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null; that frame is then skipped, but the loop still
				// reschedules below.
				c = holder.lockCanvas();
				if (c != null) {
					// 背景
					c.drawColor(0x66000000);

					// 処理本体
					mManager.onDraw(c);
				}
			} finally {
				if (c != null) {
					try {
						// Exceptions from posting are swallowed so the rescheduling below still
						// happens.
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
					}
				}
			}
			// Removing any queued frame first keeps at most one pending, since drawFrame is also
			// called directly from callbacks.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				// 16 ms between frames is roughly 60 per second.
				mHandler.postDelayed(mDrawFrame, 16);
			}
		}
	}
}
