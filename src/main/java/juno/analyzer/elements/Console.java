/*
 * Scrolling text panel that keeps as many random lines as its height allows, appends one more
 * after a random pause of up to 500 ms and drops the oldest. It then draws the lines clipped to
 * its box. It sizes itself from the screen and from whether it is framed.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.ArrayList;

import juno.analyzer.Global;

public class Console extends Element {

	private static final int NUM_MESSAGES = 3;

	private static int       mMsgIndex = Global.randInt(NUM_MESSAGES);
	private static int       FONT_SIZE = 12;

	private boolean          mFrame = true;
	// set by locate() during the superclass constructor, so no initializer here
	private int              mMaxLineCount;
	private ArrayList<String>mLines = new ArrayList<String>();
	private long             mLastTime = 0;
	private long             mInterval = 33;

	public Console(boolean frame) {
		// Static, so it advances once per new console and wraps after NUM_MESSAGES.
		mMsgIndex = (mMsgIndex + 1) % NUM_MESSAGES;
		mFrame = frame;
		// The superclass constructor located it while mFrame was still false.
		locate();
	}

	@Override
	protected void locate() {
		super.locate();
		mWidth = Global.mSizeX / 2;
		// Overwrites the random size set by super.locate and keeps only its position.
		mHeight = mWidth * 3.0f / 4.0f;

		if (!mFrame) {
			mWidth = Math.min(Global.mSizeX, Global.mSizeY) / 3;
			mHeight = (Global.mSizeY) * 2 / 3;
		}
		// Lines are FONT_SIZE px apart, e.g. a 180 px tall panel holds 15 lines.
		mMaxLineCount = (int)mHeight / FONT_SIZE;
	}

	@Override
	public void draw(Canvas c) {
		long now = SystemClock.elapsedRealtime();

		c.save();
		c.translate(mX, mY);
		c.scale(1.0f, mOpenCloseAnimationProgress);

		if (Global.hasFlag(Global.FLAG_FRAME)) {
			drawBrackets(c);
		}
		float x0 = -mWidth / 2.0f;
		float x1 = mWidth / 2.0f;
		float y0 = -mHeight / 2.0f;
		float y1 = mHeight / 2.0f;
		RectF rect = new RectF(x0, y0, x1, y1);
		c.clipRect(rect);

		// On the first draw the panel fills at once instead of scrolling in.
		while (mLines.size() < mMaxLineCount) {
			mLines.add(Global.getRandomText());
		}

		if (mLastTime + mInterval < now) {
			mLines.add(Global.getRandomText());
			while (mLines.size() > mMaxLineCount) {
				mLines.remove(0);
			}
			mInterval = Global.randInt(500);
			mLastTime = now;
		}

		Paint fg = Global.mFgPaint;
		fg.setTextSize(FONT_SIZE);

		for (int i = 0; i < mLines.size(); i++) {
			float x = x0 + 5;
			float y = y0 + FONT_SIZE * (i + 1);
			c.drawText(mLines.get(i), x, y, fg);
		}

		c.restore();
	}

}
