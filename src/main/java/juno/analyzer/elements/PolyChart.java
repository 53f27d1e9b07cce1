/*
 * Draws a star-like polygon whose alternating vertex radii pulse between an inner and outer limit
 * while the whole shape spins at a random speed and direction. A random number is printed as a
 * caption. The path object is shared in Global and reset before use.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import juno.analyzer.Global;

//=============================================================================================
//
public class PolyChart extends Element
{
	private long mTimeOffset = Global.randInt(1000);
	private int mPoints = 4;

	private float mRotateCycle = 1000;

	//-----------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------
	public PolyChart()
	{
		// randInt(3, 8) times two gives an even vertex count, so radii R0 and R1 alternate evenly
		// around the shape.
		mPoints = Global.randInt(3, 8) * 2;
		int direction = Global.randInt(2) == 0 ? -1 : 1;
		// Signed milliseconds per full turn; a negative value reverses the rotation direction.
		mRotateCycle = Global.randInt(2000, 8000) * direction;
	}
	
	//-----------------------------------------------------------------------------
	// draw
	//-----------------------------------------------------------------------------
	@Override
	public void draw(Canvas c)
	{
		c.save();
		c.translate(mX, mY);
		c.scale(1.f, mOpenCloseAnimationProgress);
		
		// window frame
		if (Global.hasFlag(Global.FLAG_FRAME)) drawFrame(c);

		// For a 200x100 chart maxR is 45 and minR about 16.7, so radii pulse around a midpoint of
		// about 30.8.
		final float maxR = Math.min(mWidth, mHeight) / 2.f - 5;
		final float minR = Math.min(mWidth, mHeight) / 6.f;

		final long currTime = mTimeOffset + SystemClock.elapsedRealtime();
		// R0 and R1 follow a sine and a cosine with a 2000 ms period, a quarter cycle apart, so
		// the inner and outer vertices swap roles as they pulse.
		final float R0 = (minR + maxR)/2 + (maxR - minR)/2 * (float)(Math.sin(2*Math.PI * currTime / 2000));
		final float R1 = (minR + maxR)/2 + (maxR - minR)/2 * (float)(Math.cos(2*Math.PI * currTime / 2000));
		
		Path p = Global.mPath;
		p.reset();
		for (int i = 0; i < mPoints; ++i)
		{
			final float r = (i%2 == 0) ? R0 : R1;
			float X = r * (float)(Math.cos(2*Math.PI * i / mPoints));
			float Y = r * (float)(Math.sin(2*Math.PI * i / mPoints));
			if (i == 0)	p.moveTo(X, Y);
			else		p.lineTo(X, Y);
		}
		p.close();

		Paint fg = Global.mFgPaint;
		
		c.save();
		// Degrees of rotation grow linearly with time; a cycle of 4000 ms gives one full turn
		// every 4 seconds.
		c.rotate(360 * currTime / mRotateCycle);
		c.drawPath(p, fg);
		// The inner save and restore keep the rotation off the caption drawn next.
		c.restore();
		
		// A new random number is drawn every frame, so the caption flickers.
		final String s = String.valueOf(Global.randInt(10000));
		c.drawText(s, 12, 12, fg);
		
		c.restore();
	}
}
