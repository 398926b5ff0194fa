/*
 * Builds a Gson that writes null fields as JSON null and sends both boxed and primitive booleans
 * through BooleanSerializer as 1 or 0.
 */
package com.rentadex.android.sync.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MHGson {
    public static Gson build() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();

        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(boolean.class, new BooleanSerializer());

        Gson gson = builder.create();
        return gson;
    }
}
