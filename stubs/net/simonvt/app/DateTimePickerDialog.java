/* Stand-in for the backported date-and-time picker dialog, which no registry serves: an AlertDialog holding
 * a DatePicker and a TimePicker built in code; OK reports the picked date and time (month 0-based). */
package net.simonvt.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import net.simonvt.widget.DatePicker;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int day, int hour, int minute);
	}

	private final OnDateTimeSetListener mListener;
	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;

	public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener listener, int year, int month,
			int day, int hour, int minute, boolean is24Hour) {
		super(context, theme);
		mListener = listener;
		mDatePicker = new DatePicker(getContext());
		mDatePicker.updateDate(year, month, day);
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(is24Hour);
		mTimePicker.setHour(hour);
		mTimePicker.setMinute(minute);
		LinearLayout pickers = new LinearLayout(getContext());
		pickers.setOrientation(LinearLayout.VERTICAL);
		pickers.addView(mDatePicker);
		pickers.addView(mTimePicker);
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(pickers);
		setView(scroll);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mDatePicker.clearFocus();
		mTimePicker.clearFocus();
		mListener.onDateTimeSet(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getHour(), mTimePicker.getMinute());
	}
}
