/*
 * Keeps the list of on-screen elements and drives them. onDraw paints the wallpaper image, draws
 * every element in list order so later ones land on top, advances each with step(), then drops
 * those whose closed() is true. onTouch turns a tap on empty space into a new random element, a
 * tap on an element into a close request, and a drag into a move. Screen size, feature flags and
 * paints live in Global and are shared with the elements. saveToSlot and loadFromSlot store each
 * element's kind, position and size in a small binary file.
 */
package juno.analyzer.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import juno.analyzer.Global;

//=============================================================================================
//
public class Manager
{
	/**
	 * Last touch position; -1 marks no active touch and is restored on release or cancel.
	 */
	private float mTouchX = -1.f;
	private float mTouchY = -1.f;
	
	/**
	 * Where the current gesture started, used to measure how far the finger has moved for drag
	 * detection.
	 */
	private float mTouchDownX = -1.f;
	private float mTouchDownY = -1.f;
	
	/**
	 * True once the gesture counts as a drag. ACTION_UP then neither adds nor closes an element.
	 */
	private boolean mDragged = false;
	
	// element to draw
	private ArrayList<Element> mElements = new ArrayList<Element>();

	/**
	 * Reused for every wallpaper draw; only its alpha matters for the bitmap.
	 */
	private Paint mWallPaint = new Paint();
	
	// wallpaper offset
	private float mWallPaperOffset = 0.f;
	/**
	 * Set from outside; in preview mode, touches on the bottom twelfth of the screen are ignored
	 * for element creation.
	 */
	public boolean mIsWallpaperPreview = false;
	
	// selected element
	private Element mSelectedElement = null;
	/**
	 * Element position minus touch position at ACTION_DOWN, so the grabbed point stays under the
	 * finger while moving.
	 */
	private float mDragOffsetX = 0.f;
	private float mDragOffsetY = 0.f;
	
	//-----------------------------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------------------------
	public Manager()
	{
		Global.updatePaint();
		createRandomElements();
	}
	
	//-----------------------------------------------------------------------------
	// draw wallpaper image
	//-----------------------------------------------------------------------------
	void drawBG(Canvas c)
	{
		// Clearing to black first means a lower wallpaper alpha dims the image toward black rather
		// than leaving old frames visible.
		c.drawColor(Color.BLACK);
		
		// Offset is a percentage of the image size: a 2000 px wide image at 25 percent gives 500
		// px.
		float xoff = Global.mWallImage.getWidth() * Global.mWallPosXPercent / 100;
		float yoff = Global.mWallImage.getHeight() * Global.mWallPosYPercent / 100;
		mWallPaint.setColor(Color.BLACK);
		// The alpha comes from Global.mWallAlpha, and it is what fades the bitmap when drawn with
		// this paint.
		mWallPaint.setAlpha(Global.mWallAlpha);
		c.drawBitmap(Global.mWallImage, mWallPaperOffset + xoff, yoff, mWallPaint);
	}

	//-----------------------------------------------------------------------------
	// get a random element
	//-----------------------------------------------------------------------------
	private Element getRandomElement()
	{
		// Collects the flag constants of enabled element kinds, then one is drawn from this list
		// with Global.randInt.
		ArrayList<Integer> elm = new ArrayList<Integer>();
		
		// build the elements elligible for creation
		if (Global.hasFlag(Global.FLAG_CONSOLE)) elm.add(Global.FLAG_CONSOLE);
		if (Global.hasFlag(Global.FLAG_CLOCK)) elm.add(Global.FLAG_CLOCK);
		if (Global.hasFlag(Global.FLAG_LISSAJOUS)) elm.add(Global.FLAG_LISSAJOUS);
		if (Global.hasFlag(Global.FLAG_RANDOM)) elm.add(Global.FLAG_RANDOM);
		if (Global.hasFlag(Global.FLAG_BAR)) elm.add(Global.FLAG_BAR);
		if (Global.hasFlag(Global.FLAG_OVAL)) elm.add(Global.FLAG_OVAL);
		if (Global.hasFlag(Global.FLAG_POLY)) elm.add(Global.FLAG_POLY);
		if (Global.hasFlag(Global.FLAG_MESSAGE)) elm.add(Global.FLAG_MESSAGE);
		// With no kind enabled the switch is skipped and the fallback Console is returned, so
		// callers never get null.
		if (elm.size() > 0)
		{	
			// Indexes the list with randInt(size), so only enabled kinds can be picked.
			int f = elm.get(Global.randInt(elm.size()));
			switch(f)
			{
			case Global.FLAG_CONSOLE: return new Console(Global.randInt(100) < 60);
			case Global.FLAG_CLOCK: return new Clock();
			case Global.FLAG_LISSAJOUS: return new LissajousGraph();
			case Global.FLAG_RANDOM: return new SoundGraph();
			case Global.FLAG_BAR: return new BarChart();
			case Global.FLAG_OVAL: return new OvalChart();
			case Global.FLAG_POLY: return new PolyChart();
			case Global.FLAG_MESSAGE: return new Message();
			}
		}
			
		// default is console
		return new Console(true);
	}
	
	//-----------------------------------------------------------------------------
	// create set of elements to display
	//-----------------------------------------------------------------------------
	public void createRandomElements()
	{
		Log.d("juno", "createRandomElements");
		
		// Replaces the whole set; list order becomes draw order, so consoles end up underneath
		// everything added after them.
		mElements.clear();

		// add consoles
		if (Global.hasFlag(Global.FLAG_CONSOLE))
		{
			// Four consoles, the first built with false and the rest with true. With every flag
			// set the method yields 15 elements in total.
			for (int i = 0; i < 4; ++i) mElements.add(new Console(i != 0));
		}
		
		// add clock
		if (Global.hasFlag(Global.FLAG_CLOCK))
		{
			mElements.add(new Clock());
		}
		
		// add message
		if (Global.hasFlag(Global.FLAG_MESSAGE))
		{
			for (int i = 0; i < 2; ++i) mElements.add(new Message());
		}

		// add 2 lissajouse graph
		if (Global.hasFlag(Global.FLAG_LISSAJOUS))
		{
			for (int i = 0; i < 2; ++i) mElements.add(new LissajousGraph());
		}
	
		// add 1 sound graph
		if (Global.hasFlag(Global.FLAG_RANDOM))
		{
			for (int i = 0; i < 1; ++i) mElements.add(new SoundGraph());
		}

		// add 2 bar chart
		if (Global.hasFlag(Global.FLAG_BAR))
		{
			for (int i = 0; i < 2; ++i) mElements.add(new BarChart());
		}
		
		// add 1 oval chart
		if (Global.hasFlag(Global.FLAG_OVAL))
		{
			for (int i = 0; i < 1; ++i) mElements.add(new OvalChart());
		}

		// add 2 poly chart
		if (Global.hasFlag(Global.FLAG_POLY))
		{
			for (int i = 0; i < 2; ++i) mElements.add(new PolyChart());
		}
	}
	
	//-----------------------------------------------------------------------------
	// on surface changed
	//-----------------------------------------------------------------------------
	public void onSurfaceChanged(int width, int height)
	{
		// Stored globally because elements size themselves from these values, as Message.locate
		// does with mSizeX.
		Global.mSizeX = width;
		Global.mSizeY = height;
		
		// Center of the surface: a 1080x1920 surface gives 540, 960.
		Global.mCenterX = width / 2.f;
		Global.mCenterY = height / 2.f;
	}

	//-----------------------------------------------------------------------------
	// on offset changed
	//-----------------------------------------------------------------------------
	public void onOffsetChanged(float xOffsetPixels)
	{
		// Horizontal wallpaper scroll in pixels, added to the bitmap x in drawBG.
		mWallPaperOffset = xOffsetPixels;
	}
	
	//-----------------------------------------------------------------------------
	// get element
	//-----------------------------------------------------------------------------
	private Element getElementAt(float x, float y)
	{
		// Scans from the front and returns the first element whose contains() accepts the point,
		// or null.
		for (int i = 0; i < mElements.size(); ++i)
		{
			if (mElements.get(i).contains(x, y))
			{
				return mElements.get(i);
			}
		}
		return null;
	}
	
	//-----------------------------------------------------------------------------
	// on touch
	//-----------------------------------------------------------------------------
	public void onTouch(MotionEvent event)
	{
		// touch locked
		if (Global.hasFlag(Global.FLAG_LOCKED))
		{
			Log.v("juno", "touch LOCKED");
			return;
		}
		
		// A gesture is expected as DOWN, MOVEs, then UP; other actions reset the selection.
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			{
				Log.v("juno", "touch ACTION_DOWN");
				// Integer math: a 1200 px tall surface gives 1100, so the lowest 100 px are
				// treated as a button strip in preview.
				final int bottomButtonArea = Global.mSizeY * 11/12;
				if (mIsWallpaperPreview && bottomButtonArea <= event.getY())
				{
					// Counted as a drag, so the release adds no element either.
					mDragged = true;
					break;
				}
					
				// Both the start point and the running point are reset so the drag distance begins
				// at zero.
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				mTouchX = event.getX();
				mTouchY = event.getY();
				
				mSelectedElement = null;
				mDragged = false;
				
				// detect taps on element
				Element elm = getElementAt(mTouchX, mTouchY);
				if (elm != null)
				{
					mSelectedElement = elm;
					// Moving the touched element to the end of the list makes it draw last, on top
					// of the others.
					mElements.remove(mSelectedElement);
					mElements.add(mSelectedElement);
					
					mDragOffsetX = mSelectedElement.mX - mTouchX;
					mDragOffsetY = mSelectedElement.mY - mTouchY;
				}
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			Log.v("juno", "touch ACTION_MOVE");
			mTouchX = event.getX();
			mTouchY = event.getY();

			// Only a grabbed element follows the finger; dragging over empty space moves nothing.
			if (mSelectedElement != null)
			{
				mSelectedElement.mX = mTouchX + mDragOffsetX;
				mSelectedElement.mY = mTouchY + mDragOffsetY;
			}
			
			// Once set, the drag flag stays true until the next ACTION_DOWN.
			if (!mDragged)
			{
				// Distance is the sum of absolute integer deltas, for example dx 15 and dy 10 give
				// 25, which exceeds 24 and counts as a drag.
				int dx = (int)(mTouchX - mTouchDownX);
				int dy = (int)(mTouchY - mTouchDownY);
				if ((Math.abs(dx) + Math.abs(dy)) > 24)
				{
					mDragged = true;
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
			{
				Log.v("juno", "touch ACTION_UP");
				// A short tap either adds a new random element at the release point or asks the
				// tapped element to close.
				if (!mDragged)
				{
					if (mSelectedElement == null)
					{
						Element elm = getRandomElement();
						elm.mX = event.getX();
						elm.mY = event.getY();
						mElements.add(elm);
					}
					else
					{
						mSelectedElement.close();
					}
				}
				// Selection and touch position are cleared whether or not anything was added or
				// closed.
				mSelectedElement = null;
				mTouchX = mTouchY = -1.f;
			}
			break;

		default:
			Log.v("juno", "touch OTHER");
			// Any other action, such as a cancel, drops the selection without adding or closing
			// anything; mDragged keeps its value.
			mSelectedElement = null;
			mTouchX = mTouchY = -1.f;
			break;
		}
	}
	
	//-----------------------------------------------------------------------------
	// auto animation 
	//-----------------------------------------------------------------------------
	private void autoAnimation()
	{
		// Runs once per frame; when randInt(100) is under 10 it probes a random screen point.
		if (Global.randInt(100) < 10)
		{
			float x = Global.randInt(Global.mSizeX);
			float y = Global.randInt(Global.mSizeY);
			
			// An empty point gains a new random element, with no position set here; an occupied
			// one has that element closed.
			Element sel = getElementAt(x, y);
			if (sel == null)
			{
				Element elm = getRandomElement();
				mElements.add(elm);
			}
			else
			{
				sel.close();
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	// Draw
	//-----------------------------------------------------------------------------
	public void onDraw(Canvas c)
	{
		// Auto animation runs before drawing, so elements added this frame are drawn in the same
		// frame.
		if (Global.mAutoWindow)
		{
			autoAnimation();
		}
		
		drawBG(c);
		
		for (Element elm : mElements)
		{
			elm.draw(c);
		}
		
		// All elements are drawn before any is stepped, so one frame shows a consistent state.
		for (Element elm : mElements)
		{
			elm.step();
		}
		
		// Removal uses an index loop that advances only when nothing was removed; removing inside
		// a for-each would throw ConcurrentModificationException.
		for (int i = 0; i < mElements.size(); )
		{
			if (mElements.get(i).closed())
			{
				mElements.remove(i);
			}
			else
			{
				++i;
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	// get/create element of instance id for save/load operation.
	//-----------------------------------------------------------------------------
	private int getInstanceId(Element elm)
	{
		// Maps each element class to the id written to the save file; a class not listed gets 0.
		return (elm instanceof BarChart)		? 1
			: (elm instanceof Clock)			? 2
			: (elm instanceof Console)			? 3
			: (elm instanceof LissajousGraph)	? 4 
			: (elm instanceof Message)			? 5
			: (elm instanceof OvalChart)		? 6 
			: (elm instanceof PolyChart)		? 7
			: (elm instanceof SoundGraph)		? 8
			: 0;
	}
	/**
	 * Inverse of getInstanceId for ids 1 to 8; any other id, including 0, yields a Console.
	 */
	private Element createElementById(int id)
	{
		switch(id)
		{
		case 1: return new BarChart();
		case 2: return new Clock();
		case 3: return new Console(false);
		case 4: return new LissajousGraph();
		case 5: return new Message();
		case 6: return new OvalChart();
		case 7: return new PolyChart();
		case 8: return new SoundGraph();
		}
		return new Console(false); // use console to avoid null crash 
	}
	
	//-----------------------------------------------------------------------------
	// save element data into save slot
	//-----------------------------------------------------------------------------
	public void saveToSlot(Context context, int slot)
	{
		Log.d("juno", "saveToSlot" + slot);
		try 
		{
			// Each slot is a private app file named "save" plus the slot number plus ".dat", for
			// example save2.dat.
			OutputStream strm = context.getApplicationContext().openFileOutput("save" + slot + ".dat", Context.MODE_PRIVATE);
			saveToStream(strm);
			strm.close();
		} 
		catch (IOException e) 
		{
			// Write errors are only logged; the caller gets no result.
			Log.e("juno", e.getMessage());
		}
		
	}
	//-----------------------------------------------------------------------------
	// load element data from save slot
	//-----------------------------------------------------------------------------
	public boolean loadFromSlot(Context context, int slot)
	{
		Log.d("juno", "loadFromSlot" + slot);
		boolean result = false;
		try 
		{
			// A slot that was never saved makes the open throw, which the catch below turns into a
			// false result.
			InputStream strm = context.getApplicationContext().openFileInput("save" + slot + ".dat");
			result = loadFromStream(strm);
			strm.close();
		} 
		catch (Exception e) 
		{
			Log.e("juno", e.getMessage());
		}

		return result;
	}

	//-----------------------------------------------------------------------------
	// save elements data to stream
	//-----------------------------------------------------------------------------
	public void saveToStream(OutputStream s) throws IOException
	{
		// Layout is big-endian: int format version, int count, then per element an int id and four
		// floats x, y, width, height. That is 8 + 20n bytes, so three elements take 68.
		DataOutputStream strm = new DataOutputStream(s);
		strm.writeInt(0); 			// format version
		strm.writeInt(mElements.size());
		for (int i = 0; i < mElements.size(); ++i)
		{
			Element elm = mElements.get(i);
			int id = getInstanceId(elm);
			
			strm.writeInt(id);
			strm.writeFloat(elm.mX);
			strm.writeFloat(elm.mY);
			strm.writeFloat(elm.mWidth);
			strm.writeFloat(elm.mHeight);
		}
	}
	//-----------------------------------------------------------------------------
	// load elements data from stream
	//-----------------------------------------------------------------------------
	public boolean loadFromStream(InputStream s)
	{
		try
		{
			// Bails out before touching the list when the stream is null.
			if (s == null) 
			{
				Log.e("juno", "null input stream");
				return false;
			}
			
			DataInputStream strm = new DataInputStream(s);
			
			int formatVersion = strm.readInt(); 
			// Only format version 0 is accepted; a mismatch returns before the list is cleared,
			// leaving the current elements in place.
			if (formatVersion != 0)
			{
				Log.e("juno", "unknown data format");
				return false;
			}
			
			// Once cleared, elements read before an I/O error remain in the list.
			mElements.clear();
			
			int num = strm.readInt();
			// A stored count of zero or less leaves the list empty and the method returns false.
			if (num > 0)
			{
				for (int i = 0; i < num; ++i)
				{
					int id = strm.readInt();
					Element elm = createElementById(id);
					elm.mX = strm.readFloat();
					elm.mY = strm.readFloat();
					elm.mWidth = strm.readFloat();
					elm.mHeight = strm.readFloat();
					mElements.add(elm);
				}
				// True only when at least one element was read and every read succeeded.
				return true;
			}
		}
		catch (java.io.IOException e)
		{
			Log.e("juno", "error raised");
			Log.e("juno", e.getMessage());
			return false;
		}
		return false;
	}
}
