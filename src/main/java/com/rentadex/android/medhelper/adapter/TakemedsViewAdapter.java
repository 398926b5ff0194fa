/*
 * Binds dose-history rows with a running total. Each row shows the elapsed time since the dose,
 * its date and time, and one status line joining the dose with its unit and a total. Elapsed times
 * are measured against a single timestamp taken from Clock when the adapter is built. Only
 * building a new adapter moves that reference forward.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;

public class TakemedsViewAdapter extends CursorAdapter {

    public TakemedsViewAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nowstatic = new Clock().nowstatic;

    }

    /**
     * Read once in the constructor, so a row bound later still shows its age relative to this
     * instant.
     */
    private long nowstatic;
    private LayoutInflater mInflater;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView imageView = (ImageView)view.findViewById(R.id.rowgraphic);
        TextView textViewName = (TextView)view.findViewById(R.id.name);
        TextView textViewDate = (TextView)view.findViewById(R.id.date);
        TextView textViewStatus = (TextView)view.findViewById(R.id.name2);

        // Here column 4 is the total and 5 the as-needed flag, so the query must supply these
        // positions after time, amount and inventory type.
        long dateTime = cursor.getLong(1);
        float dose = cursor.getFloat(2);
        int inventoryType = cursor.getInt(3);
        float total = cursor.getFloat(4);
        int asNeeded = cursor.getInt(5);

        String unit = LT.inventoryTypeMap.get(inventoryType);
        String sDose = "Dose: "+NumberFormatter.cleanFloatThree(dose) + " "+unit;
        String sTotal = " | Total: "+NumberFormatter.cleanFloatThree(total);

        String strDiff = DateUtilStatic.differenceAsString(nowstatic,dateTime);
        String strDate = DateUtilStatic.getDateTime(dateTime);

        textViewName.setText(strDiff);
        textViewDate.setText(strDate);
        // The total carries no unit and follows the dose after " | ". For example, if the
        // formatter gives "1" and "30" and the unit label is "tablet", the line reads "Dose: 1
        // tablet | Total: 30".
        textViewStatus.setText(sDose + sTotal);
        // Zero means scheduled, and every other value picks the as-needed icon.
        if (asNeeded == 0) {
            imageView.setImageResource(R.drawable.icon_list_prescription);
        } else {
            imageView.setImageResource(R.drawable.icon_list_asneeded);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.row_view_takemeds, parent, false);
        return view;
    }
}
