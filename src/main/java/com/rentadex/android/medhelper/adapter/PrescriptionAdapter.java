/*
 * Binds prescription rows into row_list_prescription: an icon chosen by kind, the name and detail
 * lines, an optional profile line, and a third line for inventory, expiry or both. Colours are
 * reset on every bind because rows are recycled. On the third line a low count turns the text the
 * theme's low-inventory colour. An expired flag overrides that with red and prefixes the text with
 * "Expired ".
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.profile.ProfileUtil;

/**
 * Lists prescriptions. Cursor columns 1 to 14 supply name, detail, icon kind, greyed flag,
 * inventory fields, expiry tracking and expired flags, and profile name.
 */
public class PrescriptionAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    Context ctx;
    boolean showProfiles;

    public PrescriptionAdapter(Context context, Cursor c, Long profileid) {
        super(context, c);
        this.ctx = context;
        this.showProfiles = ProfileUtil.getShowProfiles(profileid);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tv_name = (TextView) view.findViewById(R.id.name);
        TextView tv_name2 = (TextView) view.findViewById(R.id.name2);
        TextView tv_name3 = (TextView) view.findViewById(R.id.name3);
        TextView tv_profile = (TextView) view.findViewById(R.id.profilename);
        ImageView row_icon = (ImageView) view.findViewById(R.id.rowicon);

        String name = cursor.getString(1);
        // Columns are read out of order, and only indices 1 and 5 to 14 are used.
        String profilename = cursor.getString(14);
        String second = cursor.getString(5);
        int iconvalue = cursor.getInt(6);
        int greyed = cursor.getInt(7);
        // Any non-zero value turns the inventory text on; the count in column 8 is read as a
        // float, so fractional stock is kept.
        boolean showInventory = cursor.getInt(9) != 0;
        float currentInventory = cursor.getFloat(8);
        int inventoryMinimum = cursor.getInt(10);
        int inventoryTypeInt = cursor.getInt(11);
        String inventoryType = LT.inventoryTypeMap.get(inventoryTypeInt);

        boolean trackExpiration = cursor.getInt(12) > 0;
        boolean isExpired = cursor.getInt(13) > 0;
        //don't show expired if expiration is not tracked
        if (!trackExpiration) isExpired = false;

        if (showProfiles) {
            tv_profile.setVisibility(View.VISIBLE);
            tv_profile.setText(profilename);
        } else {
            tv_profile.setVisibility(View.GONE);
        }

        // Any value other than 1 or 2 falls to the default prescription icon.
        switch (iconvalue) {
            case 1:
                row_icon.setImageResource(R.drawable.icon_list_asneeded);
                break;
            case 2:
                row_icon.setImageResource(R.drawable.icon_list_prescription_asneeded);
                break;
            default:
                row_icon.setImageResource(R.drawable.icon_list_prescription);
                break;
        }

        // A null detail is shown as an empty string.
        if (second == null) second = "";
        tv_name.setText(name);
        tv_name2.setText(second);

        // Every text colour is set in both branches, so a recycled row never keeps the grey or
        // normal colour of an earlier item.
        if (greyed != 0){

            tv_name.setTextColor(ContextCompat.getColor(context,R.color.med_grey));
            tv_name2.setTextColor(ContextCompat.getColor(context,R.color.med_grey));
            tv_profile.setTextColor(ContextCompat.getColor(context,R.color.med_grey));

        }else {
            tv_name.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
            tv_name2.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
            tv_profile.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
        }

        D.D(showInventory + " " + name + " " + inventoryMinimum);
        // The text is cleared first so that an expired row without inventory does not show the
        // count of the row it was recycled from; the line is hidden when neither case applies.
        if (showInventory || isExpired) {
            tv_name3.setText("");
            tv_name3.setVisibility(View.VISIBLE);
            if (showInventory) {
                tv_name3.setText(NumberFormatter.cleanFloatThree(currentInventory) +
                        " " + inventoryType);

                // The comparison includes equality, so a count of 5.0 with minimum 5 is shown as
                // low. Above the minimum, the grey or normal colour follows the greyed flag.
                if (currentInventory <= inventoryMinimum)
                    tv_name3.setTextColor(ThemeUtil.getColor(ctx, R.attr.lowinventory_yellow));
                else if (greyed != 0)
                    tv_name3.setTextColor(ContextCompat.getColor(context,R.color.med_grey));
                else
                    tv_name3.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));


            }
            if (isExpired) {
                // Prefixes whatever is already there: with inventory shown this gives "Expired "
                // followed by the count and unit, otherwise just "Expired ".
                tv_name3.setText("Expired " + tv_name3.getText().toString());
                tv_name3.setTextColor(ContextCompat.getColor(context,R.color.red));
            }

        } else {
            tv_name3.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_list_prescription, parent, false);
    }

}
