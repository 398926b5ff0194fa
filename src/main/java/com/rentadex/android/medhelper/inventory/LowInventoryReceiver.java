package com.rentadex.android.medhelper.inventory;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.act2.ListPrescription;
import com.rentadex.android.medhelper.reminder.NOTIF;

/**
 * Tap on the "Low Medication" notification: it clears the notification and opens the prescription
 * list of all profiles, where low supplies are marked.
 */
public class LowInventoryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIF.low);
        Intent list = new Intent(context, ListPrescription.class);
        list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(list);
    }
}
