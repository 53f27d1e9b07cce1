/*
 * Base for animated screen panels: each gets a random position and size in locate, and step drives
 * the vertical scale mOpenCloseAnimationProgress that subclasses apply around mX, mY. The mode
 * moves from OPEN to MAIN by itself, and close() starts CLOSE, which ends in CLOSED as reported by
 * closed(). drawFrame and drawBrackets draw in the centred coordinates subclasses set up with
 * translate, and both reuse the shared Global.mPath.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import juno.analyzer.Global;

public abstract class Element {

	private enum Mode {
		OPEN, MAIN, CLOSE, CLOSED
	}

	public abstract void draw(Canvas c);

	public float         mX = 0.0f;
	public float         mY = 0.0f;
	public float         mWidth = 80;
	public float         mHeight = 60;
	public float         mOpenCloseAnimationProgress = 0.0f;
	private Mode         mMode = Mode.OPEN;

	public Element() {
		mOpenCloseAnimationProgress = 0.0f;
		// locate is overridable and runs before subclass field initializers, so overrides see
		// those fields at their defaults.
		locate();
	}

	public void step() {
		switch (mMode) {
		case OPEN:
			// Eases 30% of the way to 1 per call: 0.3, 0.51, 0.657 and so on, reaching 0.918 on
			// the 7th call, where it snaps to 1. MAIN and CLOSED leave the value unchanged.
			mOpenCloseAnimationProgress += (1.0f - mOpenCloseAnimationProgress) * 0.3f;
			if (mOpenCloseAnimationProgress < 0.9f) { break; }
			mOpenCloseAnimationProgress = 1.0f;
			mMode = Mode.MAIN;
			break;
		case CLOSE:
			// Shrinks by 30% per call, so from 1 the value drops below 0.1 on the 7th call (about
			// 0.082) and snaps to 0.
			mOpenCloseAnimationProgress *= 0.7f;
			if (mOpenCloseAnimationProgress > 0.1f) { break; }
			mOpenCloseAnimationProgress = 0.0f;
			mMode = Mode.CLOSED;
			break;
		default:
			break;
		}
	}

	public void close() {
		mMode = Mode.CLOSE;
	}

	public boolean closed() {
		return mMode == Mode.CLOSED;
	}

	protected void locate() {
		mX = Global.randInt(40, Global.mSizeX - 40);
		mY = Global.randInt(40, Global.mSizeY - 40);
		mWidth = Global.randInt(Global.mSizeX / 8, Global.mSizeX / 2);
		// Height is always 3/4 of width, e.g. width 200 gives 150.
		mHeight = mWidth * 3.0f / 4.0f;
	}

	/**
	 * Edges count as inside; the test uses the full size and ignores the current open/close scale.
	 */
	public boolean contains(float x, float y) {
		if (x < mX - mWidth / 2) return false;
		if (y < mY - mHeight / 2) return false;
		if (mX + mWidth / 2 < x) return false;
		if (mY + mHeight / 2 < y) return false;
		return true;
	}

	public void drawFrame(Canvas c) {
		float x0 = -mWidth / 2.0f;
		float x1 = mWidth / 2.0f;
		float y0 = -mHeight / 2.0f;
		float y1 = mHeight / 2.0f;
		Paint bg = Global.mBgPaint;
		Paint fg = Global.mFgPaint;

		// Filled with the background first, so the outline sits on an opaque box.
		c.drawRect(x0, y0, x1, y1, bg);

		Path p = Global.mPath;

		p.reset();
		p.moveTo(x0, y0);
		p.lineTo(x1, y0);
		p.lineTo(x1, y1);
		p.lineTo(x0, y1);
		p.close();
		c.drawPath(p, fg);
	}

	public void drawBrackets(Canvas c) {
		float x0 = -mWidth / 2.0f;
		float x1 = mWidth / 2.0f;
		float y0 = -mHeight / 2.0f;
		float y1 = mHeight / 2.0f;
		Paint fg = Global.mFgPaint;
		Path p = Global.mPath;

		p.reset();
		// Two brackets, 16 px deep, on the left and right edges, open toward the centre.
		p.moveTo(x0 + 16, y0);
		p.lineTo(x0, y0);
		p.lineTo(x0, y1);
		p.lineTo(x0 + 16, y1);
		c.drawPath(p, fg);

		p.reset();
		p.moveTo(x1 - 16, y0);
		p.lineTo(x1, y0);
		p.lineTo(x1, y1);
		p.lineTo(x1 - 16, y1);
		c.drawPath(p, fg);
	}
}
