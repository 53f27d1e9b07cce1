/*
 * Draws a clock panel in one of three styles picked by Global.mClockType: rings of ticks rotating
 * with SystemClock.elapsedRealtime, nested pie sectors from the wall time, or a binary bar code.
 * draw translates and vertically scales the canvas, draws the frame, reads the wall time and hands
 * it to the chosen helper. Any other type value leaves only the frame.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.format.Time;

import juno.analyzer.Global;

public class Clock extends Element {

	/**
	 * Truncating remainder; for the positive times used here it equals x mod y, e.g. fmod(130, 60)
	 * = 10.
	 */
	private float fmod(float x, float y) {
		int a = (int)(x / y);
		return x - a * y;
	}

	private void drawNormal(Canvas c, Time time) {
		// Four concentric tick rings, each 12 px inside the one before, with the outer ring 6 px
		// inside the smaller half-dimension.
		float R0 = Math.min(mWidth, mHeight) / 2.0f - 6.0f;
		float R1 = R0 - 12.0f;
		float R2 = R1 - 12.0f;
		float R3 = R2 - 12.0f;

		long t = SystemClock.elapsedRealtime();
		// Angles come from uptime, not from the Time argument; the -90 offset makes tick 0 start
		// pointing up, since Canvas rotation 0 points along +x.
		float anHour = -90 + 360 * fmod(t / 1000.0f / 60.0f / 60.0f, 12.0f);
		float anMin  = -90 + 360 * fmod(t / 1000.0f / 60.0f, 60.0f);
		float anSec  = -90 + 360 * fmod(t / 1000.0f, 60.0f);
		float anMSec = -90 + 360 * fmod(t, 1000.0f) / 1000.0f;

		Paint fg = Global.mFgPaint;
		// The shared paint is switched to FILL for the marker rectangles and set back to STROKE at
		// the end, so later drawers see the usual style.
		fg.setStyle(Paint.Style.FILL);

		for (int i = 0; i < 12; i++) {
			c.save();
			c.rotate(i * 360 / 12 + anHour);
			// Tick 0 of each ring is a 6 px thick bar, so the ring's rotation can be followed; the
			// other ticks are plain lines.
			if (i == 0)
				c.drawRect(R0-10, -3, R0, 3, fg);
			else
				c.drawLine(R0-10, 0, R0, 0, fg);
			c.restore();
		}

		for (int i = 0; i < 60; i++) {
			c.save();
			c.rotate(i * 360 / 60 + anMin);
			if (i == 0)
				c.drawRect(R1-10, -3, R1, 3, fg);
			else
				c.drawLine(R1-10, 0, R1, 0, fg);
			c.restore();
		}

		for (int i = 0; i < 60; i++) {
			c.save();
			c.rotate(i * 360 / 60 + anSec);
			if (i == 0)
				c.drawRect(R2-10, -3, R2, 3, fg);
			else
				c.drawLine(R2-10, 0, R2, 0, fg);
			c.restore();
		}

		for (int i = 0; i < 20; i++) {
			c.save();
			c.rotate(i * 360 / 20 + anMSec);
			if (i == 0)
				c.drawRect(R3-10, -3, R3, 3, fg);
			else
				c.drawLine(R3-10, 0, R3, 0, fg);
			c.restore();
		}

		fg.setStyle(Paint.Style.STROKE);
	}

	private void drawOval(Canvas c, Time time) {
		// Each sweep starts at angle 0 and ends at the offset angle, e.g. minute 45 sweeps -90 +
		// 270 = 180 degrees.
		float hourAngle   = -90.0f + 360.0f * (time.hour % 12)   / 12.0f;
		float minAngle    = -90.0f + 360.0f * (time.minute % 60) / 60.0f;
		float secondAngle = -90.0f + 360.0f * (time.second % 60) / 60.0f;

		Paint fg = Global.mFgPaint;
		Paint bg = Global.mBgPaint;

		RectF rect0 = new RectF(-mWidth/2 + 16, -mHeight/2 + 16, mWidth/2 - 16, mHeight/2 - 16);
		// The background fill hides what lies beneath before the foreground paint draws the
		// sector.
		c.drawArc(rect0, 0, hourAngle, true, bg);

		c.drawArc(rect0, 0, hourAngle, true, fg);

		RectF rect1 = new RectF(-mWidth/2 + 32, -mHeight/2 + 32, mWidth/2 - 32, mHeight/2 - 32);
		c.drawArc(rect1, 0, minAngle, true, bg);
		c.drawArc(rect1, 0, minAngle, true, fg);

		RectF rect2 = new RectF(-mWidth/2 + 48, -mHeight/2 + 48, mWidth/2 - 48, mHeight/2 - 48);
		c.drawArc(rect2, 0, secondAngle, true, bg);
		c.drawArc(rect2, 0, secondAngle, true, fg);
	}

	private void drawBarcode(Canvas c, Time time) {
		// Bits are drawn most significant first in 4 px slots with 2 px bars; 8 + 8 + 8 + 10 slots
		// span 136 px, so starting at -68 centres the code.
		Paint fg = Global.mFgPaint;

		float x = -68;
		float y0 = -mHeight/2 + 10;
		float y1 = mHeight/2 - 10;

		for (int i = 7; i >= 0; i--) {
			if ((time.hour & (1 << i)) != 0) {
				c.drawRect(x, y0, x+2, y1, fg);
			}
			x += 4;
		}

		for (int i = 7; i >= 0; i--) {
			if ((time.minute & (1 << i)) != 0) {
				c.drawRect(x, y0, x+2, y1, fg);
			}
			x += 4;
		}

		for (int i = 7; i >= 0; i--) {
			if ((time.second & (1 << i)) != 0) {
				c.drawRect(x, y0, x+2, y1, fg);
			}
			x += 4;
		}

		// Ten bits cover 0..999, since 2^10 = 1024.
		int msec = (int)(SystemClock.elapsedRealtime() % 1000);
		for (int i = 9; i >= 0; i--) {
			if ((msec & (1 << i)) != 0) {
				c.drawRect(x, y0, x+2, y1, fg);
			}
			x += 4;
		}
	}

	@Override
	public void draw(Canvas c) {
		c.save();
		c.translate(mX, mY);
		c.scale(1.0f, mOpenCloseAnimationProgress);

		if (Global.hasFlag(Global.FLAG_FRAME)) {
			drawFrame(c);
		}

		// Wall time is read in a fixed zone id, not the device's zone.
		Time time = new Time("Asia/Tokyo");
		time.setToNow();

		switch (Global.mClockType) {
		case 0:  drawNormal(c, time);  break;
		case 1:  drawOval(c, time);  break;
		case 2:  drawBarcode(c, time);  break;
		}

		c.restore();
	}

}
