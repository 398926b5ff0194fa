/*
 * Returns a partial wake lock acquired with no timeout. It stays held until the caller releases
 * the returned object, so the caller owns it.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.Context;
import android.os.PowerManager;

public class AlarmAlertWakeLock {

    // Acquire a partial wake lock that keeps the CPU running.
	static PowerManager.WakeLock acquireCpuWakeLock(Context context) {
       PowerManager pm =
    	   (PowerManager) context.getSystemService(Context.POWER_SERVICE);

      PowerManager.WakeLock mKeyguardWakeLock =
      pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                       "okTag");
       mKeyguardWakeLock.acquire();
       return mKeyguardWakeLock;
    }


}
