/*
 * Shows a slider dialog for a numeric setting and keeps the chosen value in the static
 * mCurrentValue. Bounds come from XML attributes, defaulting to 10 and 20, with 15 as the fallback
 * for an unsaved value. onSetInitialValue loads the saved float, onCreateDialogView maps it onto
 * the slider, onProgressChanged writes each move straight back, and onDialogClosed saves it.
 */
package com.obsarex.flowers;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slider dialog preference. The live value is held in the static mCurrentValue, which is shared
 * by all instances and read directly by ParticleSystem.
 */
public final class SeekBarPreference2 extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.obsarex.flowers";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_MAX_VALUE = "maxValue2";
	private static final String ATTR_MIN_VALUE = "minValue2";
	private static final float DEFAULT_CURRENT_VALUE = 15;
	private static final float DEFAULT_MIN_VALUE = 10;
	private static final float DEFAULT_MAX_VALUE = 20;
	public static float mCurrentValue;
	
	private final float mMinValue;
	private final float mMaxValue;
	private final float mDefaultValue;
	private SeekBar mSeekBar;
	private TextView mValueText;

	public SeekBarPreference2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// No dialog buttons; moving the slider updates mCurrentValue immediately.
		setPositiveButtonText(null);
		setNegativeButtonText(null);

		// minValue2 and maxValue2 are read from the app's own attribute namespace while
		// defaultValue comes from the android namespace; a missing attribute uses the matching
		// constant.
		mMinValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE,
				DEFAULT_MIN_VALUE);

		mMaxValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE,
				DEFAULT_MAX_VALUE);

		mDefaultValue = attrs.getAttributeFloatValue(ANDROID_NS, ATTR_DEFAULT_VALUE,
				DEFAULT_CURRENT_VALUE);
	} 

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_slider2, null);

		((TextView) view.findViewById(R.id.min_value)).setText("Small");
		((TextView) view.findViewById(R.id.max_value)).setText("Large");

		mSeekBar = view.findViewById(R.id.seek_bar);
		// The slider runs from 0 to max minus min, offset by the minimum: with 10 to 20 it has 11
		// steps and a stored 15 shows as progress 5. The float difference is truncated to int.
		mSeekBar.setMax((int) (mMaxValue - mMinValue));
		mSeekBar.setProgress((int) (mCurrentValue - mMinValue));
		mSeekBar.setOnSeekBarChangeListener(this);

		mValueText = view.findViewById(R.id.current_value);
		mValueText.setText("");

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// With no buttons every close is a dismissal, so the slider's value is saved on any close.
		if (shouldPersist()) {
			persistFloat(mCurrentValue);
		}

		notifyChanged();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restores the saved value, which the static field loses when the process restarts.
		mCurrentValue = getPersistedFloat(mDefaultValue);
	}

	@Override
	public CharSequence getSummary() {
		// The summary text is used as a format string, so a placeholder such as %.0f shows the
		// value; this reads the persisted value, not the live slider.
		final String summary = super.getSummary().toString();
		final float value = getPersistedFloat(mDefaultValue);
		return String.format(summary, value);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
			// Progress 5 with minimum 10 gives 15; the value changes on every move, before the
			// dialog closes.
			mCurrentValue = newValue + mMinValue;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

}
