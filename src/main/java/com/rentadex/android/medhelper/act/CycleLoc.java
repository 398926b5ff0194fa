/*
 * Keeps one static analytics session shared by every screen and driven by the activities'
 * lifecycle calls; every hook does nothing when Globo.localytics is false.
 */
package com.rentadex.android.medhelper.act;

import android.content.Context;

import com.rentadex.android.medhelper.Globo;
import com.localytics.android.LocalyticsSession;

public class CycleLoc {

    private static LocalyticsSession localyticsSession;

    //Localytics

    public static void  onCreate(Context cx){
        if(Globo.localytics){
            // Each onCreate replaces the shared session, so with the flag on, onCreate must run
            // before the other hooks or they find no session.
            localyticsSession = new LocalyticsSession(cx.getApplicationContext(), Globo.LOCALYTICS_APP_KEY);
            localyticsSession.open();
            localyticsSession.upload();
        }
    }

    // Reopens the session that the last onPause closed, when a screen comes back to the front.
    public static void onResume(){
        if(Globo.localytics){
            localyticsSession.open();
        }
    }

    public static void onPause(){
        if(Globo.localytics){
            localyticsSession.close();
        }
    }

    public static void onDestroy(){
        if(Globo.localytics){
            localyticsSession.upload();
        }

    }
}
