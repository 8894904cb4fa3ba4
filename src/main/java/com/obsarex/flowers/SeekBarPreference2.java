package com.obsarex.flowers;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slider dialog preference. The live value is held in the static mCurrentValue2, which is shared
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
	public static float mCurrentValue2;
	
	private final float mMinValue2;
	private final float mMaxValue2;
	private final float mDefaultValue2;
	private SeekBar mSeekBar2;
	private TextView mValueText2;

	public SeekBarPreference2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// No dialog buttons; moving the slider updates mCurrentValue2 immediately.
		setPositiveButtonText(null);
		setNegativeButtonText(null);

		mMinValue2 = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE,
				DEFAULT_MIN_VALUE);

		mMaxValue2 = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE,
				DEFAULT_MAX_VALUE);

		mDefaultValue2 = attrs.getAttributeFloatValue(ANDROID_NS, ATTR_DEFAULT_VALUE,
				DEFAULT_CURRENT_VALUE);
	} 

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_slider2, null);

		((TextView) view.findViewById(R.id.min_value)).setText("Small");
		((TextView) view.findViewById(R.id.max_value)).setText("Large");

		mSeekBar2 = (SeekBar) view.findViewById(R.id.seek_bar);
		// SeekBar progress runs from 0 to max, so values are offset by the minimum. With 10..20,
		// max is 10 and a value of 15 shows as progress 5.
		mSeekBar2.setMax((int) (mMaxValue2 - mMinValue2));
		mSeekBar2.setProgress((int) (mCurrentValue2 - mMinValue2));
		mSeekBar2.setOnSeekBarChangeListener(this);

		mValueText2 = (TextView) view.findViewById(R.id.current_value);
		mValueText2.setText("");

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// With no buttons every close is a dismissal, so the slider's value is saved on any close.
		if (shouldPersist()) {
			persistFloat(mCurrentValue2);
		}

		notifyChanged();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restores the saved value, which the static field loses when the process restarts.
		mCurrentValue2 = getPersistedFloat(mDefaultValue2);
	}

	@Override
	public CharSequence getSummary() {
		// The summary must be set, because it is dereferenced and then used as a format string
		// with the persisted float as its argument.
		final String summary = super.getSummary().toString();
		final float value = getPersistedFloat(mDefaultValue2);
		return String.format(summary, value);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
			// Maps progress back into the min..max range; for example, progress 7 with minimum 10
			// gives 17.
			mCurrentValue2 = newValue + mMinValue2;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

}
