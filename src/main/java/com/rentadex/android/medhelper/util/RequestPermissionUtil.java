package com.rentadex.android.medhelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.rentadex.android.medhelper.frag.BaseFrag;

public class RequestPermissionUtil {
    public static final int PERMISSION_REQUEST_CODE = 1;

    public static boolean checkPermission(Context ctx, String permission ) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        } else {
            result = ContextCompat.checkSelfPermission(ctx, permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity act, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(act, permission);
    }

    /*
     * Please note that for Android Activities, the onRequestPermissionsResult()
     * callback method will be under the Activity class
     */
    public static void requestPermission(Activity act, String permission) {
        ActivityCompat.requestPermissions(act, new String[]{permission},
                PERMISSION_REQUEST_CODE);
    }

    /*
     * Please note that for BaseFrag fragments, the onRequestPermissionsResult()
     * callback method will be under the BaseFrag class
     */
    public static void requestPermission(BaseFrag frag, String permission) {
        frag.requestPermissions(new String[]{permission},
                PERMISSION_REQUEST_CODE);
    }
}
