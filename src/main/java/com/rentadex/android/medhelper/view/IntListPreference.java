package com.rentadex.android.medhelper.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that stores its value as an int, for the unit preferences that UnitMeasure reads
 * with getInt. Its entry values must be integer strings. A summary set in code shows as it was set,
 * not as a format string, so unit texts such as "%" appear unchanged.
 */
public class IntListPreference extends ListPreference {
	private CharSequence mSummary;

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary);
		mSummary = summary;
	}

	@Override
	public CharSequence getSummary() {
		return mSummary != null ? mSummary : super.getSummary();
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
	}
}
