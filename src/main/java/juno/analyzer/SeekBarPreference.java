/*
 * An integer preference shown as a title, a numeric readout and a SeekBar, with its bounds and
 * default read from the plain "min", "max" and "defaultValue" XML attributes. The position is
 * stored as an offset from mMin so that it fits the SeekBar's 0-based range, and getProgress adds
 * mMin back for display and for change listeners. onCreateView builds the views and loads the
 * persisted offset. Dragging updates mValue and the readout, and releasing the thumb commits the
 * offset as a string.
 */
package juno.analyzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference
							   implements SeekBar.OnSeekBarChangeListener {

	public final static int UNDEF = 2;

	private int mMin = 0;
	private int mMax = 10;
	/**
	 * Holds an offset from mMin, like mValue, not an absolute setting.
	 */
	private int mDefault = 2 - mMin;
	private int mValue = 5;

	private TextView mTitleView = null;
	private TextView mValueView = null;
	private SeekBar mSeekBar = null;


	public SeekBarPreference(Context context) {
		super(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute(attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttribute(attrs);
	}

	/**
	 * A missing attribute arrives as null, which Integer.parseInt rejects with
	 * NumberFormatException, so absent and unparseable values both become 0.
	 */
	private int toInt(String s) {
		int tmp = 0;
		try {
			tmp = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			// NG
		}
		return tmp;
	}

	/**
	 * Example: min="1" max="9" defaultValue="3" gives a SeekBar range of 0..8 and mDefault = 2,
	 * which getProgress reports as 3.
	 */
	private void initAttribute(AttributeSet attrs) {
		int min = toInt(attrs.getAttributeValue(null, "min"));
		int max = toInt(attrs.getAttributeValue(null, "max"));
		setRange(min, max);
		int def = toInt(attrs.getAttributeValue(null, "defaultValue"));
		mDefault = def - min;
		mValue = mDefault;
	}

	/**
	 * Clamps to [mMin, mMax] before converting to an offset; with min 1 and max 9, setProgress(12)
	 * stores 8 and the readout shows 9.
	 */
	public void setProgress(int val) {
		if (val < mMin) { val = mMin; }
		if (val > mMax) { val = mMax; }

		val -= mMin;
		mValue = val;

		if (mSeekBar != null) {
			mSeekBar.setProgress(val);
		}
	}

	public int getProgress() {
		return mMin + mValue;
	}

	public void setMax(int val) {
		setRange(mMin, val);
	}

	public void setMin(int val) {
		setRange(val, mMax);
	}

	/**
	 * mValue is not adjusted here, so after a new minimum the same stored offset stands for a
	 * different absolute value.
	 */
	public void setRange(int min, int max) {
		mMin = min;
		mMax = max;
		if (mSeekBar != null) {
			mSeekBar.setMax(mMax - mMin);
		}
	}

	public int getMax() {
		return mMax;
	}

	public int getMin() {
		return mMin;
	}

	public void updateText() {
		if (mValueView != null) {
			String s = String.format("%d", getProgress());
			mValueView.setText(s);
		}
	}

	@Override
    protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(40, 10, 40, 10);
		layout.setOrientation(LinearLayout.VERTICAL);

		// title & value
		{
			LinearLayout hlayout = new LinearLayout(getContext());
			hlayout.setOrientation(LinearLayout.HORIZONTAL);

			{
				LinearLayout vlayout = new LinearLayout(getContext());
				vlayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.LEFT;
				p.weight = 1;
				mTitleView = new TextView(getContext());
				mTitleView.setText(getTitle());
				mTitleView.setTextSize(20);
				mTitleView.setGravity(Gravity.LEFT);
				mTitleView.setLayoutParams(p);
				vlayout.addView(mTitleView);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.LEFT;
				vlayout.setLayoutParams(lp);

				hlayout.addView(vlayout);
			}

			{
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
				p.gravity = Gravity.RIGHT;
				mValueView = new TextView(getContext());
				mValueView.setTextSize(24);
				mValueView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				mValueView.setLayoutParams(p);
				mValueView.setGravity(Gravity.RIGHT);
				updateText();
				hlayout.addView(mValueView);
			}

			layout.addView(hlayout);
		}

		// seekbar
		{
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						Global.mSizeX * 8 / 10,
						LinearLayout.LayoutParams.FILL_PARENT);
			p.gravity = Gravity.CENTER;

			mSeekBar = new SeekBar(getContext());
			// Replaces the value set by onSetInitialValue with the stored offset, or mDefault if
			// nothing parseable is stored.
			if (shouldPersist()) {
				mValue = getPersisted(mDefault);
			}
			// Max is set before progress because SeekBar caps progress at its current max.
			mSeekBar.setMax(mMax - mMin);
			mSeekBar.setProgress(mValue);
			mSeekBar.setLayoutParams(p);
			mSeekBar.setPadding(0, 0, 80, 0);
			mSeekBar.setOnSeekBarChangeListener(this);

			layout.addView(mSeekBar);
		}

		// Runs once mSeekBar exists, so the loaded offset is clamped to the range and pushed into
		// the bar.
		setProgress(getProgress());
		layout.setId(android.R.id.widget_frame);
		return layout;
	}

	private void commitValue() {
		// A listener that rejects the value keeps it from being saved.
		if (!callChangeListener(getProgress())) {
			return;
		}
		SharedPreferences.Editor editor = getEditor();
		// The offset, not the absolute value, is stored, so a reader must add the minimum back.
		editor.putString(getKey(), String.valueOf(mValue));
		editor.commit();
		if (shouldPersist()) {
			persistString(String.valueOf(mValue));
		}
	}

	/**
	 * progress is already an offset from mMin, which matches how mValue is kept; nothing is saved
	 * until onStopTrackingTouch.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mValue = progress;
		updateText();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		commitValue();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		// Falls back to mDefault, an offset, when the attribute holds no integer.
		return ta.getInt(index, mDefault);
	}

	private int getPersisted(int def) {
		int tmp = def;
		try {
			String s = getPersistedString(String.valueOf(def));
			tmp = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			// NG
		}
		return tmp;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restoring reads the stored offset directly; without persistence the bar starts at offset
		// 0, which is mMin.
		if (restorePersistedValue) {
			if (shouldPersist()) {
				mValue = getPersisted(mDefault);
			}
			else {
				mValue = 0;
			}
		}
		else {
			// Here the default is an absolute value, so it is shifted into an offset.
			mValue = (Integer)defaultValue - mMin;
		}
		updateText();
	}

}
