/*
 * Draws ten concentric arcs whose sweep angles ease toward new random targets every 800 ms. Each
 * arc is inset by 5 px more than the one outside it.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import juno.analyzer.Global;

//=============================================================================================
//
public class OvalChart extends Element
{
	private static final int NUM_POINTS = 10;
	/**
	 * Starting up to a second in the future delays and staggers the first retarget between charts;
	 * until then all arcs sit at 0 degrees.
	 */
	private long mLastTime = SystemClock.elapsedRealtime() + Global.randInt(1000);
	
	private float[] mDestValues = new float[NUM_POINTS];
	private float[] mCurrValues = new float[NUM_POINTS]; 
	
	//-----------------------------------------------------------------------------
	// Draw
	//-----------------------------------------------------------------------------
	@Override
	public void draw(Canvas c)
	{
		c.save();
		c.translate(mX, mY);
		c.scale(1.f, mOpenCloseAnimationProgress);
		
		// window frame
		if (Global.hasFlag(Global.FLAG_FRAME)) drawFrame(c);
		
		final long currTime = SystemClock.elapsedRealtime();
		// Retargets every arc to a random sweep in degrees once more than 800 ms have passed since
		// the last change.
		if ((currTime - mLastTime) > 800)
		{
			for (int i = 0; i < NUM_POINTS; ++i)
			{
				mDestValues[i] = Global.randInt(360);
			}
			mLastTime = currTime;
		}
		
		for (int i = 0; i < NUM_POINTS; ++i)
		{
			// Moves 20 percent of the remaining gap each frame: from 0 toward 100 the sweep goes
			// 20, 36, 48.8, and so on.
			mCurrValues[i] += (mDestValues[i] - mCurrValues[i]) * 0.2f; 
		}
		
		RectF oval = new RectF();
		Paint fg = Global.mFgPaint;

		for (int i = 0; i < NUM_POINTS; ++i)
		{
			final int S = 5;
			// Arc i is inset by 5*i px on every side, so on a 100 px tall chart the tenth arc
			// spans 10 px vertically.
			oval.set(-mWidth / 2.f + i*S, -mHeight / 2.f + i*S, mWidth / 2.f - i*S, mHeight / 2.f - i*S); 
			c.drawArc(oval, 0.f, mCurrValues[i], false, fg);
		}
		
		c.restore();
	}
}
