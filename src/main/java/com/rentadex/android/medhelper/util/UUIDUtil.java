/*
 * Generates a random UUID as its 36-character hyphenated string.
 */
package com.rentadex.android.medhelper.util;

import java.util.UUID;

public class UUIDUtil {

    public static String get() {
        return UUID.randomUUID().toString();
    }
}
