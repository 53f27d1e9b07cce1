/*
 * Draws a noise line of 50 points across the element's width, with new random heights on every
 * draw so it jitters like a live signal.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import juno.analyzer.Global;

//=============================================================================================
//
public class SoundGraph extends Element
{
	private static final int NUM_POINTS = 50;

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

		// Points stay within a third of the height above or below center; an 90 px tall graph
		// gives plus or minus 30.
		int amplitude = (int)mHeight / 3;
		
		Path p = Global.mPath;
		p.reset();
		for (int i = 0; i < NUM_POINTS; ++i)
		{
			// Points are spaced mWidth/50 apart starting at the left edge; for a 200 px width that
			// is 4 px steps.
			float x = -mWidth / 2.f + mWidth * i / NUM_POINTS;
			float y = Global.randInt(-amplitude, amplitude);
			if (i == 0)	p.moveTo(x, y);
			else		p.lineTo(x, y);
		}
		Paint fg = Global.mFgPaint;
		c.drawPath(p, fg);

		c.restore();
	}
}
