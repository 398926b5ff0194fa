/*
 * Three named timeout levels, 30, 60 and 120, for callers to choose from.
 */
package com.rentadex.android.sync.client;

public class Timeout {
    public static final int Short = 30;
    public static final int Medium = 60;
    public static final int Long = 120;
}
