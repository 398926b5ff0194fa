/*
 * Builds SimpleCursorAdapters for spinners that list profiles, medications, doctors, pharmacies,
 * prescriptions and weekdays, each showing its "name" column in android.R.id.text1 with the
 * platform spinner dropdown layouts. The cursor builders run a query through SDB.get(), copy each
 * _id and name into a MatrixCursor and close the query cursor, so the returned cursor holds its
 * rows in memory; callers pass it to the matching get...Adapter method. getPrescriptionAdapter
 * does both steps itself and adds a blank first entry, and the weekday adapter uses fixed rows
 * whose ids setDayOfWeekPosition maps to spinner positions.
 */
package com.rentadex.android.medhelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.db.SDB;

public class SpinnerAdapterUtil {

    
    /**
     * The cursor needs an _id column for the adapter and a name column for display, as the cursor
     * from getProfileAdapterCursor provides.
     */
    public static SimpleCursorAdapter getProfileAdapter(Cursor c, Context ctx){
        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_spinner_item, c, from, to, 0);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerAdapter;
    }
    public static Cursor getProfileAdapterCursor(boolean showInactive, Long singleprofileid){
        String query = "";
        String quickadd = "";
        // A given profile id limits the result to that one row whether or not it is suspended;
        // with no id, only unsuspended profiles are returned.
        if (singleprofileid != null){
            quickadd = " and _id = " + singleprofileid;
        } else {
            quickadd = " and user.suspended = 0 ";
        }                
        
        // showInactive only drops the _id > 0 test, so rows with _id 0 or below appear. For
        // example, showInactive false with no profile id gives "where _id > 0 and user.suspended =
        // 0 order by name, _id ASC".
        if (showInactive){
            query =   "Select _id,  name "
                    + " from user"
                    + " where 1=1 "
                    + quickadd
                    + "  order by name, _id ASC";
        } else {
            query =   "Select _id,  name "
                    + " from user"
                    + " where _id > 0  "
                    + quickadd
                    + " order by name, _id ASC";
        }
        Cursor c = SDB.get().rawQuery(query, null);  

        String[] columns = new String[] { "_id", "name" };
        MatrixCursor matrixc = new MatrixCursor (columns);
        while (c.moveToNext()){
            matrixc.newRow().add(c.getLong(0)).add(c.getString(1));
        }       
        c.close();
        return matrixc;
    }
    
    
    public static SimpleCursorAdapter getMedicationAdapter(){
        
        // Globo.app must be an Activity at call time, since it is cast for startManagingCursor.
        // The live query cursor is handed to the adapter uncopied, and its lifecycle is left to
        // that activity.
        Context ctx = Globo.app;

        Cursor c;
        c = SDB.get().rawQuery("Select _id, name from medication order by name", null);

        ((Activity)ctx).startManagingCursor(c);                             
        
        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };
      
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_spinner_item, c, from, to, 0);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return spinnerAdapter;
    }
    public static SimpleCursorAdapter getDoctorAdapter(Cursor c, Context ctx){
        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_spinner_item, c, from, to, 0);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return spinnerAdapter;
    }   
    public static Cursor getDoctorAdapterCursor(long userid, boolean showDefault){
        Cursor c;
        // With showDefault, the row with _id 0 is included by the OR regardless of its userid;
        // without it, that row is excluded and only the user's own doctors remain.
        if (showDefault){
            c = SDB.get().rawQuery("Select _id, name"
                    + " from doctor" 
                    + " where userid=" + userid + " or _id=0 order by "  
                    + "name", null);
        } else {
            c = SDB.get().rawQuery("Select _id, name"
                    + " from doctor" 
                    + " where userid=" + userid + " and _id > 0 order by "  
                    + "name ", null);
        }

        String[] columns = new String[] { "_id", "name" };
        MatrixCursor matrixc = new MatrixCursor (columns);
        while (c.moveToNext()){
            matrixc.newRow().add(c.getLong(0)).add(c.getString(1));
        }       
        c.close();
        return matrixc;
    }
    
    public static SimpleCursorAdapter getPharmacyAdapter(Cursor c, Context ctx){    
        
        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_spinner_item, c, from, to, 0);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return spinnerAdapter;
    }
    public static Cursor getPharmacyAdapterCursor(long userid, boolean showDefault){
        Cursor c;
        // Same rule as for doctors: showDefault adds the _id 0 row, otherwise only this user's
        // pharmacies with _id above 0.
        if (showDefault){
            c = SDB.get().rawQuery("Select _id, name"
                    + " from pharmacy" 
                    + " where userid=" + userid + " or _id=0 order by "   
                    + "name", null);
        } else {
            c = SDB.get().rawQuery("Select _id, name"
                    + " from pharmacy" 
                    + " where userid=" + userid + " and _id > 0 order by "   
                    + "name", null);
        }
        String[] columns = new String[] { "_id", "name" };
        MatrixCursor matrixc = new MatrixCursor (columns);
        while (c.moveToNext()){
            matrixc.newRow().add(c.getLong(0)).add(c.getString(1));
        }       
        c.close();
        return matrixc;
    }
    
    public static SimpleCursorAdapter getPrescriptionAdapter(long userid, Context ctx){  
        
        
        Cursor c;
        // Unlike the other builders, this one filters only by userid, with no _id condition.
        c = SDB.get().rawQuery("Select _id, name"
                    + " from prescription" 
                    + " where userid = " + userid  
                    + " order by name", null);
            
        String[] columns = new String[] { "_id", "name" };
        MatrixCursor matrixc = new MatrixCursor (columns);
        
        // empty first entry so that no prescription can be selected
        matrixc.newRow().add(0).add("");
        while (c.moveToNext()){
            matrixc.newRow().add(c.getLong(0)).add(c.getString(1));
        }
        c.close();
    
        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };
        // The in-memory cursor goes straight to the adapter, so position 0 is the blank entry with
        // id 0 and real prescriptions start at position 1.
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_spinner_item, matrixc, from, to, 0);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        return spinnerAdapter;
    
    }

    public static SimpleCursorAdapter getDayOfWeekAdapter(Context ctx, int resid){            
        Cursor cursor;
        String[] columns = new String[] { "_id", "name"};            
        MatrixCursor tmp = new MatrixCursor(columns, 5);
        // Ids run from 1 for Sunday through 7 for Saturday, so a stored weekday id is one more
        // than its spinner position.
        tmp.newRow().add(1).add("Sunday");
        tmp.newRow().add(2).add("Monday");
        tmp.newRow().add(3).add("Tuesday");
        tmp.newRow().add(4).add("Wednesday");
        tmp.newRow().add(5).add("Thursday");
        tmp.newRow().add(6).add("Friday");
        tmp.newRow().add(7).add("Saturday");
        cursor=tmp;

        String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1 };            
        // A resid of 0 selects the platform simple_spinner_item layout; the dropdown uses the
        // single-choice list layout in every case.
        if (resid == 0)
            resid = android.R.layout.simple_spinner_item;
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(ctx,resid, cursor, from, to,0);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        
        return adapter;
        
    }
    // day ids start at 1, spinner positions at 0
    public static int setDayOfWeekPosition(int i){
        int s = i;
        int position;
        // Example: id 3 (Tuesday) gives position 2; id 0 is kept as 0, so an unset day selects
        // Sunday, the first entry.
        if (s != 0){
            position = s - 1;
        } else {
            position = s;
        }        
        return position;
    }
}
