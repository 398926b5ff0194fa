/*
 * Builds the full URL for each sync server endpoint by appending the endpoint name to the base
 * address held in the app_syncserver string resource. Names are appended with no separator, so the
 * resource value must supply any trailing slash.
 */
package com.rentadex.android.sync.client;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;

public class ApiPath {

    private static final boolean debug = false;
    private static final String xdebug = "?XDEBUG_SESSION_START=PHPSTORM";

    /**
     * Read from resources on every call, so the base address cannot change without changing that
     * string resource.
     */
    private static String addBase(){
        return  Globo.app.getString(R.string.app_syncserver);
    }

    /**
     * Returns an empty string, so every path is just the base plus the endpoint name.
     */
    private static String addDebug(){
        return "";
    }


    public static String getPing(){
        return addBase() + "ping" + addDebug();
    }
    public static String getRegister(){
        return addBase() + "deviceregister" + addDebug();
    }
    public static String getUnregister(){
        return addBase() + "deviceunregister" + addDebug();
    }
    public static String getProfileListDownload(){
        return addBase() + "profilelistdownload" + addDebug();
    }
    public static String getProfileDownload(){
        return addBase() + "profiledownload" + addDebug();
    }
    public static String getProfileListUpload(){
        return addBase() + "profilelistupload" + addDebug();
    }
    public static String getProfileUpload(){
        return addBase() + "profileupload" + addDebug();
    }

    public static String getConnectionDelete() {
        return addBase() + "connectiondelete" + addDebug();
    }
    public static String getConnectionEditRequest(){
        return addBase() + "connectioneditrequest" + addDebug();
    }
    public static String getConnectionEditSubmit(){
        return addBase() + "connectioneditsubmit" + addDebug();
    }

}
