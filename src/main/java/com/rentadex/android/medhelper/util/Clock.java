/*
 * Converts between real epoch milliseconds (now) and a shifted form (nowstatic) that adds the
 * device's current zone and DST offset, so a static value read as UTC shows local wall-clock time.
 * A Clock holds both forms of one instant. The static helpers do the same conversions without an
 * instance.
 */
package com.rentadex.android.medhelper.util;

import java.util.Calendar;
import java.util.TimeZone;

public class Clock {
	public long now;       // milliseconds
	public long nowstatic; // milliseconds

	public Clock() {
		this.now = System.currentTimeMillis();
		this.nowstatic = toStatic(now);

	}

	public Clock(long now, int type) {
		// STATIC means the argument is already shifted; any other value, DYNAMIC included, is
		// treated as real epoch time.
		if(type == Clock.STATIC) {
			this.nowstatic = now;
			this.now = toDynamic(now);
		} else {
			this.now = now;
			this.nowstatic = toStatic(now);
		}
	}

	public static long toStatic(long now)
	{
		Calendar cal = Calendar.getInstance();
		// The offset is taken for the current moment, not for the given time. For example, in a
		// zone at UTC plus 2 with no DST, toStatic(0) returns 7,200,000.
		long offset = cal.get(Calendar.ZONE_OFFSET) +
		              cal.get(Calendar.DST_OFFSET);
		return now + offset;
	}

	public static long toDynamic(long now)
	{
		Calendar cal = Calendar.getInstance();
		long offset = cal.get(Calendar.ZONE_OFFSET) +
		              cal.get(Calendar.DST_OFFSET);
		// This reverses toStatic only while the device offset is unchanged between the two calls.
		return now - offset;
	}

	public static int getOffset()
	{
		Calendar cal = Calendar.getInstance();
		int offset = cal.get(Calendar.ZONE_OFFSET) +
		              cal.get(Calendar.DST_OFFSET);
		return offset;
	}

	public static long newStatic() {
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		long offset = cal.get(Calendar.ZONE_OFFSET) +
		              cal.get(Calendar.DST_OFFSET);
		return now + offset;
	}

	public static Calendar newStaticCalendar() {
		// Static values already carry the offset, so they must be read with a UTC calendar to show
		// local fields.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}
	public static int DYNAMIC = 1;
	public static int STATIC = 0;
} // class
