/*
 * Draws a 50-point curve whose x frequency and phases drift with time, with circles marking both
 * ends. A random time offset of up to 10 s keeps separate graphs out of step.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import juno.analyzer.Global;

public class LissajousGraph extends Element {

	private static final int NUM_POINTS = 50;

	private long             mTimeOffset = Global.randInt(10000);

	@Override
	public void draw(Canvas c) {
		c.save();
		c.translate(mX, mY);
		c.scale(1.0f, mOpenCloseAnimationProgress);

		if (Global.hasFlag(Global.FLAG_FRAME)) {
			drawFrame(c);
		}

		long now = SystemClock.elapsedRealtime() - mTimeOffset;
		Paint fg = Global.mFgPaint;
		Path p = Global.mPath;

		p.reset();

		for (int i = 0; i < NUM_POINTS; i++) {
			// rad runs over four full turns, from 0 to just under 8π.
			float rad = 2.0f * (float) Math.PI * i / NUM_POINTS * 4.0f;
			float x = mWidth / 2.0f * (float) Math.cos(rad * Math.sin(now / 900.0f) + (now / 2000.0f));
			float y = mHeight / 2.0f  * (float) Math.sin(now / 3000.0f + rad);

			if (i == 0) {
				p.moveTo(x, y);
			}
			else {
				p.lineTo(x, y);
			}

			if (i == 0 || i == NUM_POINTS - 1) {
				c.drawCircle(x, y, 5.0f, fg);
			}
		}
		c.drawPath(p, fg);

		c.restore();
	}

}
