/*
 * An auto-complete text field that reports enough text to filter no matter how much is typed, so
 * suggestions can be filtered and shown even when the field is empty.
 */
package com.rentadex.android.medhelper.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class BetterAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	public BetterAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BetterAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BetterAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Returning true unconditionally bypasses the usual character threshold set on the view.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
