/*
 * Shows dose-history rows, each with how long ago the dose was taken, its date and time, the dose
 * with its unit, and an icon for scheduled versus as-needed. The reference time is read from Clock
 * once in the constructor. Every row's elapsed text is therefore measured against that one
 * instant, not the moment the row is drawn.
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

public class TakemedsView10Adapter extends CursorAdapter {

    public TakemedsView10Adapter(Context context, Cursor cursor) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nowstatic = new Clock().nowstatic;

    }

    private long nowstatic;
    private LayoutInflater mInflater;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView imageView = (ImageView)view.findViewById(R.id.rowgraphic);
        TextView textViewName = (TextView)view.findViewById(R.id.name);
        TextView textViewDate = (TextView)view.findViewById(R.id.date);
        TextView textViewStatus = (TextView)view.findViewById(R.id.name2);

        // Column 1 is the dose time, 2 the amount, 3 the inventory type used to look up the unit
        // label, and 4 the as-needed flag.
        long dateTime = cursor.getLong(1);
        float dose = cursor.getFloat(2);
        int inventoryType = cursor.getInt(3);
        int asneeded = cursor.getInt(4);

        String unit = LT.inventoryTypeMap.get(inventoryType);
        // The amount goes through cleanFloatThree before the unit label from the inventory-type
        // lookup is appended after a space.
        String sDose = "Dose: "+NumberFormatter.cleanFloatThree(dose) + " "+unit;

        // nowstatic comes first and the row time second, so the elapsed text is taken relative to
        // when the adapter was built.
        String strDiff = DateUtilStatic.differenceAsString(nowstatic,dateTime);
        String strDate = DateUtilStatic.getDateTime(dateTime);

        textViewName.setText(strDiff);
        textViewDate.setText(strDate);
        textViewStatus.setText(sDose);
        // Only 0 counts as scheduled, and any nonzero flag shows the as-needed icon.
        if (asneeded == 0) {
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
