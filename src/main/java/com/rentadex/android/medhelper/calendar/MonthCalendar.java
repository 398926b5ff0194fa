package com.rentadex.android.medhelper.calendar;

import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Builds a Sunday-first grid of whole weeks holding the active month plus the leading and trailing
 * days from neighbouring months.
 */
public class MonthCalendar {

    public Day[] dataArray;

    private final int[] mDaysInMonth = new int[]{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    private int mMonth;
    private int mYear;
    private int mDay;

    public int mDaysShown;

    private Calendar mCalendarToday;
    private int todayDay;
    private int todayMonth;
    private int todayYear;

    private Calendar staticFirstofMonth;
    private GregorianCalendar mCalendarFirstDayActiveMonth;
    private long longFirstOfMonth;

    public class Day {
        public int dayofmonth;
        public int month;
        public int year;
        public boolean before = false, after = false, istoday = false;

        public boolean status_active = false;
        public boolean status_complete = false;
        public boolean status_overdue = false;
        public boolean status_asneeded = false;

        public Calendar datestatic;

        /**
         * dayofmonth, month and year all come from date. The dom argument is not stored.
         */
        public Day(long date, int dom) {
            this.datestatic = Clock.newStaticCalendar();
            this.datestatic.setTimeInMillis(date);
            this.dayofmonth = datestatic.get(Calendar.DAY_OF_MONTH);
            this.month = datestatic.get(Calendar.MONTH);
            this.year = datestatic.get(Calendar.YEAR);
        }
    }


    public MonthCalendar(Calendar cal, boolean lazyLoad) {
        this.mMonth = cal.get(Calendar.MONTH);
        this.mYear = cal.get(Calendar.YEAR);
        this.mDay = cal.get(Calendar.DAY_OF_MONTH);

        // The worst case is a 31-day month starting on Saturday: 6 leading days + 31 = 37 cells,
        // padded to 42.
        dataArray = new Day[42]; // initalize the array holding all the days to 42 days for the 6 weeks to display

        mCalendarToday = Clock.newStaticCalendar();
        todayDay = mCalendarToday.get(Calendar.DAY_OF_MONTH);
        todayMonth = mCalendarToday.get(Calendar.MONTH);
        todayYear = mCalendarToday.get(Calendar.YEAR);

        // mMonth and mYear were read from cal in its own zone, but the first of the month is found
        // on cal's UTC date. The two agree only when that date is the same in both.
        mCalendarFirstDayActiveMonth = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        mCalendarFirstDayActiveMonth.setTimeInMillis(cal.getTimeInMillis());
        mCalendarFirstDayActiveMonth.set(Calendar.DAY_OF_MONTH, 1);

        longFirstOfMonth = mCalendarFirstDayActiveMonth.getTimeInMillis();  // first day of the active month in millis

        // popluate the data for the 6 weeks by setting day numbers for display.
        populateMonth();

        if(!lazyLoad) {
            loadData();
        }
    }

    private void loadData() {
    }

    private void populateMonth() {
        int firstDayOfWeek = mCalendarFirstDayActiveMonth.get(Calendar.DAY_OF_WEEK);  // calendar day of week starts Sunday = 1, Monday = 2, etc. if we know this then we know number of days in the month from before and after.
        // For a month starting on Wednesday (4), the offset is 1 - 4 = -3, so the first cell falls
        // three days before the 1st.
        int firstDayOffset =  1 - firstDayOfWeek;  // offset in days from the first of the month to the first cell of the grid
        // January wraps to December (11) for the previous month's length.
        int countDaysBefore = (mMonth == 0)? daysInMonth(11) : daysInMonth(mMonth - 1);
        // With a 31-day previous month and a Wednesday start, this gives 31 - 4 + 1 = 28, so the
        // leading cells are 28, 29 and 30.
        int startCountBefore = countDaysBefore - firstDayOfWeek + 1;
        int count = 0;  // used to index the Day array count up the days being added
        for (int i = 0;  i < firstDayOfWeek - 1; i++) {  // days of the previous month shown before the first of the month
            // mDaysShown starts at 0 and is only incremented here, so populateMonth must run once
            // per instance.
            mDaysShown++;
            Day day = new Day( CalendarUtilStatic.addDays(longFirstOfMonth,firstDayOffset), startCountBefore + i);
            day.before = true;
            day.istoday = isToday(day);
            dataArray[count] = day;
            firstDayOffset++;
            count++;
        }

        int countDaysInMonth = daysInMonth(mMonth);
        for (int  i = 1; i <= countDaysInMonth; i++) {
            mDaysShown++;
            Day day =  new Day(CalendarUtilStatic.addDays(longFirstOfMonth,firstDayOffset),i);
            dataArray[count] = day;
            day.istoday = isToday(day);
            firstDayOffset++;
            count++;
        }
        // Pads with next-month days until the cell count is a multiple of 7. A month ending on
        // Saturday gets no trailing days.
        for (int  i = 1;  mDaysShown % 7 != 0; i++) {
            Day day =  new Day(CalendarUtilStatic.addDays(longFirstOfMonth,firstDayOffset),i);
            day.after = true;
            day.istoday = isToday(day);
            dataArray[count] = day;
            firstDayOffset++;
            count++;
            mDaysShown++;
        }
    }

    private int daysInMonth(int month) {
        int daysInMonth = mDaysInMonth[month];
        // The leap check uses mYear, so February always takes the active year's length, including
        // when it is the previous month of March.
        if (month == Calendar.FEBRUARY && mCalendarFirstDayActiveMonth.isLeapYear(mYear))
            daysInMonth++;
        return daysInMonth;
    }

    private boolean isToday(Day day) {
        // Compares date fields rather than instants, so the time of day does not matter.
        return (day.dayofmonth==todayDay && day.month==todayMonth && day.year==todayYear);
    }

}
