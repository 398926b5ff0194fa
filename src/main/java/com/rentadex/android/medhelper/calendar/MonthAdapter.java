/*
 * Abstract adapter that serves a MonthCalendar's day cells to a grid view and leaves the drawing
 * of each cell to subclasses through decorateView. The constructor caches an inflater, a day-row
 * height chosen from the screen density, and two theme colours for days inside and outside the
 * shown month, which subclasses can read. getView passes each position, the calendar and the
 * inflater straight to decorateView. setData swaps in a new calendar and tells the view to redraw.
 */
package com.rentadex.android.medhelper.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

public abstract class MonthAdapter extends BaseAdapter {

    public MonthCalendar mDataset;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    private int mDayHeight;

    protected int mMonthNotCurrent;
    protected int mMonthCurrent;

    public MonthAdapter(Context context, DisplayMetrics dm, MonthCalendar dataset) {
        super();
        mContext = context;
        mDataset = dataset;
        mDisplayMetrics = dm;
        mLayoutInflater = LayoutInflater.from(mContext);
        initHeight();

        mMonthNotCurrent = ThemeUtil.getColor(mContext, R.attr.calendar_noncurrent);
        mMonthCurrent = ThemeUtil.getColor(mContext, R.attr.calendar_current);
    }

    private void initHeight() {
        // height of the day row in the month calendar grid, chosen by screen density.
        mDayHeight = getHeight();
    }

    /**
     * Matches exact density values only: 120 dpi gives 36 and 160 dpi gives 48. Every other
     * density, such as 240 or 320, falls through to 65.
     */
    private int getHeight() {
        int mDayHeight;

        switch (mDisplayMetrics.densityDpi) {
            case 120:
                mDayHeight = 36; break;
            case 160:
                mDayHeight = 48; break;
            default:
                mDayHeight = 65;
        }
        return mDayHeight;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return decorateView(position, mDataset, convertView, mLayoutInflater);
    }

    public abstract View decorateView(int position, MonthCalendar mDataset, View convertView, LayoutInflater mLayoutInflater);

    @Override
    public int getCount() {
        // Counts only the cells the calendar filled, which is a multiple of seven and can be fewer
        // than the 42 slots in dataArray.
        return mDataset.mDaysShown;
    }

    @Override
    public Object getItem(int position) {
        return mDataset.dataArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(MonthCalendar data) {
        // notify data change
        mDataset = data;
        notifyDataSetChanged();
    }





}
