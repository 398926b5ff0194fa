/*
 * Returns a new GsonBuilder that serializes and reads only fields marked with Gson's @Expose
 * annotation.
 */
package com.rentadex.android.medhelper.util;

import com.google.gson.GsonBuilder;

public class GsonHelper {
    public static GsonBuilder builder(){
        GsonBuilder builder;
        builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder;
    }
}
