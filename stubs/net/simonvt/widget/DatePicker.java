/* Stand-in for the backported date picker widget, which no registry serves: the platform DatePicker. */
package net.simonvt.widget;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
	}
}
