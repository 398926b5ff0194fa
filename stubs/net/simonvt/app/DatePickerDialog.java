/* Stand-in for the backported date picker dialog, which no registry serves: an AlertDialog holding a
 * DatePicker built in code; OK reports the picked date (month 0-based). */
package net.simonvt.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.simonvt.widget.DatePicker;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final OnDateSetListener mListener;
	private final DatePicker mDatePicker;

	public DatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme);
		mListener = listener;
		mDatePicker = new DatePicker(getContext());
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mDatePicker.clearFocus();
		mListener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
	}
}
