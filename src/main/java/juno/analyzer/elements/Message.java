/*
 * Draws a scrolling text ticker: Global.mMessage moves right to left through a clipped band. Each
 * message picks its own scroll speed and restarts the scroll once the text and a 32 px gap have
 * passed the left edge.
 */
package juno.analyzer.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import juno.analyzer.Global;

//=============================================================================================
//
public class Message extends Element
{
	private static final int FONT_SIZE = 12;
	
	/**
	 * Pixels per millisecond: randInt(4, 8) of 5 gives 0.05, which is 50 px per second.
	 */
	private float mScrollSpeed = Global.randInt(4, 8) * .01f;
	private long mOffsetTime = 0;
	
	//-----------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------
	public Message()
	{
		mOffsetTime = SystemClock.elapsedRealtime();
	}
	//-----------------------------------------------------------------------------
	// locate
	//-----------------------------------------------------------------------------
	@Override
	public void locate() 
	{
		super.locate();
		// Width is a random value between a third and two thirds of the screen width; height is
		// fixed at 20 px to fit the 12 px font.
		mWidth = Global.randInt(Global.mSizeX * 1/3, Global.mSizeX * 2/3);
		mHeight = 20;
	}
	//-----------------------------------------------------------------------------
	// Draw
	//-----------------------------------------------------------------------------
	@Override
	public void draw(Canvas c)
	{
		final long now = SystemClock.elapsedRealtime();
		
		c.save();
		c.translate(mX, mY);
		// Scales vertically by the open/close progress, so the band grows from and shrinks to its
		// center line.
		c.scale(1.f, mOpenCloseAnimationProgress);
		
		// window frame
		if (Global.hasFlag(Global.FLAG_FRAME)) drawFrame(c);
		
		final float x0 = -mWidth / 2.f;
		final float x1 = +mWidth / 2.f;
		final float y0 = -mHeight / 2.f;
		final float y1 = +mHeight / 2.f;
		
		// At start srcX is -mWidth, which puts the text's left end at the right edge; it then
		// grows with elapsed time and moves the text left.
		final float srcX = -mWidth + (now - mOffsetTime) * mScrollSpeed;
		final RectF rect = new RectF(x0, y0, x1, y1); 
		// Clipping confines the text to the band, so it appears and disappears at the band edges.
		c.clipRect(rect);
		
		Paint fg = Global.mFgPaint; 
		fg.setTextSize(FONT_SIZE);
		c.drawText(Global.mMessage, x0 - srcX, y0 + FONT_SIZE + 3, fg);
		
		float textWidth = fg.measureText(Global.mMessage) + 32.f;
		// When srcX exceeds the text width plus a 32 px gap, the text is fully gone. Resetting the
		// start time brings it back at the right edge.
		if (srcX > textWidth)
		{
			mOffsetTime = now;
		}
		
		c.restore();
	}
}
