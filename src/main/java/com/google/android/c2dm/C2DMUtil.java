/*
 * Starts push registration on API level 8 or later, but only when no id is stored; a stored id of
 * "-1" counts as not registered.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.os.Build;

public class C2DMUtil {
		
		
		public static void register(Context context){
			
			//Only run if supported by os
			if(Build.VERSION.SDK_INT >= 8){

				if(!isRegistered(context)){
					//register new id
					C2DMessaging.register(context);
				}
	
			}
		}
		
		public static boolean isRegistered(Context context){
			boolean isRegistered = false;
			if(!C2DMPrefs.getRegistrationid(context).equals("-1")){
				isRegistered = true;
			}
			
			return isRegistered;
		}

}
