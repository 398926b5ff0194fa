package com.rentadex.android.medhelper.inventory;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.reminder.NOTIF;
import com.rentadex.android.medhelper.root.R;

public class InventoryUtil {
    /**
     * Expects a prescription row to exist for the id, since the first row is read directly.
     */
    public static long getInvenorySetDate(long prescriptionid) {
        String sql = "Select inventorysetdate from prescription where _id=?";
        String[] args = {String.valueOf(prescriptionid)};
        Cursor c = SDB.get().rawQuery(sql, args);
        c.moveToFirst();
        long inventorysetdate = c.getLong(0);
        c.close();
        return inventorysetdate;
    }

    /**
     * Returns the logged dose only when the entry's actualtime is on or after inventorysetdate. An
     * older or missing entry returns 0 because it was never taken out of the counted stock.
     */
    public static float getDose(long doselogid, long inventorysetdate) {
        String sql = "Select actualdosage from doselog where _id=? and actualtime >= ?";
        String[] args = {String.valueOf(doselogid), String.valueOf(inventorysetdate)};
        Cursor c = SDB.get().rawQuery(sql, args);
        float olddose;
        if (c.moveToFirst()) {
            olddose = c.getFloat(0);
        } else {
            //0 olddose because no dose of this entry counts since the inventorysetdate,
            olddose = 0;
        }
        c.close();
        return olddose;
    }

    //================
//This is how we update inventory.
//we call this from other functions that save dose updates
//when saving a new/edited dose log
    public static float updateInventory(BlockInventory e) {
        float change = 0;
        // A positive change puts stock back and a negative one takes it out. For example, old 2
        // and new 3 give -1, and a new entry (old 0) of 2 gives -2.
        change = e.olddose - e.newdose;
        D.D("olddose:" + e.olddose + " newdose:" + e.newdose + " Delta:" + change);
        // A zero change skips the write, which covers edits blocked by BlockInventory.
        if (change != 0) {
            SDB.get().execSQL("Update prescription set currentinventory=( currentinventory + (" + change + ")) where _id=" + e.prescriptionid);
        }
        return change;
    }

    //return true if the inventory is low, ie. was not low before, and is now low.
    public static boolean isInventoryLow(long prescriptionid, long doselogid, float newdose, long actualtime, boolean force) {
        float change = updateInventory(new BlockInventory(prescriptionid, doselogid, newdose, actualtime));

        if (force == true) {// force actually just returns true always.
            return true;
        }
//retrieve current inventory
//is it low and it was not low before
//this isAFTER the update has occurred., so we subtract the delta from current
        String sql = "Select count(*) from prescription where trackinventory=1 and currentinventory<=lowinventory and _id=" + prescriptionid + " and  currentinventory - (" + change + ") > lowinventory";
        Cursor c = SDB.get().rawQuery(sql, null);
        c.moveToFirst();
        int r = c.getInt(0);
        c.close();
        if (r == 1) {
            return true;
        } else {
            return false;
        }

    }

    //set the current inventory calculated from the doses logged on or after the inventorysetdate
//this should always be run when the inventory is changed
//othewise itwill be off.
    public static void setCurrentInventory(long id) {
        SDB.get(). //
                execSQL("Update prescription set currentinventory = " +//
                        "(prescription.inventory -" +//
                        " coalesce((Select sum(actualdosage) from doselog where prescriptionid=" + id + "  and actualtime>=inventorysetdate),0)" +//
                        " ) where _id=" + id);
    }

    //set all the current inventories.
    public static void updateAllCurrentInventory() {
        SDB.get(). //
                execSQL("Update prescription set currentinventory = " +//
                        "(prescription.inventory -" +//
                        " coalesce((Select sum(actualdosage) from doselog where prescriptionid=prescription._id and actualtime>=inventorysetdate),0)" +//
                        " )");
    }

//=========================
//this creates the low inventory status bar notification

    public static void lowNotification(Context context) {

        int icon = R.drawable.notif_yellow;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
//setup intent for when notification is clicked
        Intent intent = new Intent(context, LowInventoryReceiver.class);
//set pending intent to send the broadcast from the notification bar.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Notification notif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle("Med Helper")
                    .setContentText("Low Medication")
                    .setSmallIcon(icon)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {
            notif = new NotificationCompat.Builder(context) //
                    .setContentTitle("Med Helper") //
                    .setContentText("Low Medication") //
                    .setSmallIcon(icon) //
                    .setContentIntent(contentIntent)//
                    .setWhen(System.currentTimeMillis())//
                    .getNotification();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences default to on. They are ORed into defaults, so with both off no default
        // sound or vibration is used.
        int Vibrate = sp.getBoolean("pref_vibrate", true) ? Notification.DEFAULT_VIBRATE : 0;
        int Chime = sp.getBoolean("pref_chime", true) ? Notification.DEFAULT_SOUND : 0;

        notif.defaults = Vibrate | Chime;
        nm.notify(NOTIF.low, notif);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification buildIt(Notification.Builder n) {
        return n.build();
    }

    private static Notification getIt(Notification.Builder n) {
        return n.getNotification();
    }
}
