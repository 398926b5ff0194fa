/*
 * Posts one status-bar notification titled with the app name and showing the given text, which
 * opens the given activity when tapped and then clears itself. The only branch is on platform
 * level: API 16 and up finish the builder with build(), older versions with the deprecated
 * getNotification(), which is why the method suppresses deprecation warnings.
 */
package com.rentadex.android.medhelper.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.root.R;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, Class<?> cls, String notificationStr, int id) {

        D.logD(TAG,"showNotification:" + notificationStr);

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, cls);
        // Request code 0 and no flags mean repeated calls for the same activity class match one
        // existing PendingIntent rather than creating new ones.
        PendingIntent pending = PendingIntent
                .getActivity(context, 0, intent, 0);

        if (Build.VERSION.SDK_INT >= 16) {

            Notification notif = new NotificationCompat.Builder(context)
                    .setSmallIcon(
                            R.drawable.notif_yellow)
                    .setContentTitle(
                            context.getString(R.string.app_name))
                    .setContentText(notificationStr)
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // Posting with an id already on screen replaces that notification instead of adding a
            // second one.
            notificationManager.notify(id, notif);
        } else {

            Notification n = new NotificationCompat.Builder(context)
                    .setSmallIcon(
                            R.drawable.notif_yellow)
                    .setContentTitle(
                            context.getString(R.string.app_name))
                    .setContentText(notificationStr)
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .setWhen(System.currentTimeMillis())
                    .getNotification();
            notificationManager.notify(id, n);
        }
    }
}
