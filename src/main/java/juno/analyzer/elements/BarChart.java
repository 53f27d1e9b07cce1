/*
 * Draws 32 vertical bars that drift toward random heights, picking new targets every 800 ms and
 * easing toward them on each draw call.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import juno.analyzer.Global;

public class BarChart extends Element {

	private static final int NUM_POINTS = 32;

	/**
	 * The random extra delay staggers the first retarget, so charts created together do not change
	 * in step.
	 */
	private long  mLastTime = SystemClock.elapsedRealtime() + Global.randInt(1000);

	private float[] mDestValues = new float[NUM_POINTS];
	private float[] mCurrValues = new float[NUM_POINTS];


	@Override
	public void draw(Canvas c) {
		c.save();
		c.translate(mX, mY);
		c.scale(1.0f, mOpenCloseAnimationProgress);

		if (Global.hasFlag(Global.FLAG_FRAME)) {
			drawFrame(c);
		}

		long currTime = SystemClock.elapsedRealtime();
		if (currTime - mLastTime > 800) {
			for (int i = 0; i < NUM_POINTS; i++) {
				mDestValues[i] = Global.randInt((int)mHeight);
			}
			mLastTime = currTime;
		}
		for (int i = 0; i < NUM_POINTS; i++) {
			// Closes 20% of the remaining gap per frame, so a bar going from 0 to 100 reads 20,
			// 36, 48.8 and so on.
			mCurrValues[i] += (mDestValues[i] - mCurrValues[i]) * 0.2f;
		}

		Paint fg = Global.mFgPaint;

		for (int i = 0; i < NUM_POINTS; i++) {
			// Bars are 10 px apart, from -160 to 150; any outside the element's width are skipped.
			float x = i * 10 - 160;
			float y = mHeight / 2.0f - mCurrValues[i];

			if (-mWidth / 2.0f < x && x < mWidth / 2.0f) {
				c.drawLine(x, y, x, mHeight / 2.0f, fg);
			}
		}

		c.restore();
	}

}
