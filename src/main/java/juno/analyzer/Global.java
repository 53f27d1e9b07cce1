/*
 * Holds static state shared by the wallpaper engine, the Manager and the settings screens. This
 * covers element flags as a bitmask, color and opacity with the Paint objects built from them,
 * wallpaper placement, the message, and text lines loaded from assets. Settings code writes these
 * fields and then calls updatePaint to derive the paints; flags are read and changed through
 * hasFlag, addFlag and delFlag. It also supplies random-number helpers and locationPrefChanged,
 * which turns a save or load slot choice into a Manager save, load or random rebuild.
 */
package juno.analyzer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import juno.analyzer.elements.Manager;

/**
 * スレッドやプリファレンスから共通に参照するデータ
 * 
 */
public class Global {

	public static final boolean LAUNCHERPRO_WARNING = true; // ランチャー・プロとセットで表示時のワーニング表示

	/**
	 * Slot used for the automatic save on hide and restore on show.
	 */
	public static final int TMP_SLOT = 99;

	/**
	 * Each flag is a separate bit so mFlags can hold several at once; FLAG_MESSAGE uses 512
	 * because 128 and 256 belong to frame and lock.
	 */
	public static final int FLAG_CONSOLE = 1;
	public static final int FLAG_CLOCK = 2;
	public static final int FLAG_LISSAJOUS = 4;
	public static final int FLAG_RANDOM = 8;
	public static final int FLAG_BAR = 16;
	public static final int FLAG_OVAL = 32;
	public static final int FLAG_POLY = 64;
	public static final int FLAG_MESSAGE = 512;

	public static final int FLAG_FRAME = 128;
	public static final int FLAG_LOCKED = 256;

	/**
	 * Covers the low 12 bits, so every defined flag starts set.
	 */
	public static final int FLAG_ALL = 0x00000FFF;

	public static boolean TRIAL = true;
	public static boolean AD_TEST = false;
	public static String AD_PUBLISHER_ID = "YOUR_AD_UNIT_ID";
	public static String MARKET_URL = "https://play.google.com/store/apps/details?id=juno.analyzer.paid";

	public static boolean mAutoWindow = false;

	// ////////////////////////////////////////////////////////////////
	public static int mSizeX = 600, mSizeY = 800;
	/**
	 * Integer division gives 300 and 400, which are then widened to float; these are computed once
	 * from the initial sizes.
	 */
	public static float mCenterX = mSizeX / 2, mCenterY = mSizeY / 2;

	/**
	 * Counts settings-screen openings in trial mode; it starts again at 0 in a new process.
	 */
	public static int mPrefCount = 0;

	public static int mClockType = 0;

	public static int mWallPosXPercent = 0;
	public static int mWallPosYPercent = 0;

	public static String mMessage = "Nazo Analyzer";

	// ////////////////////////////////////////////////////////////////
	public static final int DEF_COLOR = 0xFF8888;
	public static final int DEF_OPACITY_FG = 0xFF;//0～255:半透明
	public static final int DEF_OPACITY_BG = 0x22;//0～255:半透明バックグラウンド用

	public static int mColor = DEF_COLOR;
	public static int mOpacityFg = DEF_OPACITY_FG;
	public static int mOpacityBg = DEF_OPACITY_BG;
	public static Paint mFgPaint = new Paint();
	public static Paint mBgPaint = new Paint();
	public static Path mPath = new Path();

	// ////////////////////////////////////////////////////////////////
	public static Bitmap mWallImage = null;
	public static int mWallAlpha = 80;//0～255:半透明バックグラウンド用
	public static final String DEF_MESSAGE = "Nazo Analyzer";

	// ////////////////////////////////////////////////////////////////
	public static int mFlags = FLAG_ALL;
	public static ArrayList<String> mLines = new ArrayList<String>();

	public static Manager mManager = null;

	public static void showToastMessage(final Context context, final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a toast only if one specific launcher package is installed. A missing package throws
	 * NameNotFoundException, leaving the flag false.
	 */
	public static void showLauncherProWarning(final Context context) {
		if (LAUNCHERPRO_WARNING) {
			boolean LauncherPro_isInstalled = false;
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo("com.fede.launcher", 0);
				if (pi != null) {
					LauncherPro_isInstalled = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Package not found
			}

			if (LauncherPro_isInstalled) {
				showToastMessage(context, context.getString(R.string.LauncherPro_warning));
			}
		}
	}

	public static void updatePaint() {
		// 背景
		int bg = (mOpacityBg << 24) | (mColor & 0x00FFFFFF);
		mBgPaint.setColor(bg);
		mBgPaint.setAntiAlias(false);

		// 表示要素
		int fg = (mOpacityFg << 24) | (mColor & 0x00FFFFFF);
		mFgPaint.setColor(fg);
		mFgPaint.setAntiAlias(true);

		// The foreground paint draws 2-pixel, round-capped outlines rather than filled shapes.
		mFgPaint.setStrokeWidth(2);
		mFgPaint.setStrokeCap(Paint.Cap.ROUND);
		mFgPaint.setStyle(Paint.Style.STROKE);
	}

	public static boolean hasFlag(int f) {
		return (mFlags & f) != 0;
	}

	public static void addFlag(int f) {
		mFlags |= f;
	}

	public static void delFlag(int f) {
		// Clears only the bits set in f and leaves the others unchanged.
		mFlags = mFlags & (~f);
	}

	public static String getRandomText() {
		return mLines.get(randInt(mLines.size()));
	}

	public static void addText(Resources res, String name) {
		try {
			// Appends each line of the asset. A missing asset or read error is ignored, keeping
			// any lines already added.
			InputStream is = res.getAssets().open(name);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String s = in.readLine();
			while (s != null) {
				s = s.replace("\t", " "); // テキスト文字列にタブが含まれていると字が重なる
				mLines.add(s);
				s = in.readLine();
			}
			in.close();

		} catch (IOException e) {
		}
	}

	public static void addTexts(Resources res) {
		addText(res, "text0.txt");
		addText(res, "text1.txt");
		addText(res, "text2.txt");
	}

	/**
	 * aから(b-1)までのランダム値
	 */
	public static int randInt(int a, int b) {
		// Math.random is in [0,1), so randInt(3, 7) yields 3 to 6.
		return (int) (Math.random() * (b - a)) + a;
	}

	/**
	 * 0からa-1までのランダム値
	 */
	public static int randInt(int a) {
		return (int) (Math.random() * a);
	}

	public static int strToInt(String s) {
		int i = 0;
		try {
			// Returns 0 when the text is not a valid number.
			i = Integer.decode(s);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * 「最後に実行」「保存先」に変化があればManagerとのデータ受け渡しをする
	 */
	public static void locationPrefChanged(Manager m, Context context, String key, String val) {
		if (m != null && key != null && val != null) {
			if (key.compareTo("save_pref") == 0) {
				// An unparsable save value falls back to slot 0.
				int slot = strToInt(val);
				m.saveToSlot(context, slot);

			} else if (key.compareTo("load_pref") == 0) {
				// Tries the chosen slot first, then the temporary slot, and finally generates
				// random elements.
				int slot = Integer.decode(val);
				if (!m.loadFromSlot(context, slot)) {
					if (!m.loadFromSlot(context, TMP_SLOT)) {
						m.createRandomElements();
					}
				}
			}
		}
	}
}
