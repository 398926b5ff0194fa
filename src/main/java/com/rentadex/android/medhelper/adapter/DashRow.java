/*
 * Plain holder for one menu row: its label, drawable resource id and the command string the menu
 * adapters dispatch on.
 */
package com.rentadex.android.medhelper.adapter;

public class DashRow {
    public String name;
    public int image;
    public String command;

    public DashRow(String name, int image, String command) {
        this.name = name;
        this.image = image;
        this.command = command;
    }
}
