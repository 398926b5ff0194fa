/*
 * Six distinct int codes, 1 through 6, split into modal and nonmodal groups; nothing in this class
 * reads them, so each value must stay unique.
 */
package com.rentadex.android.medhelper.taskmanager;

public class BUSY {
	public static final int MODAL_DARK_DIALOG     = 1;
	public static final int MODAL_LIGHT_DIALOG   = 2;
	public static final int MODAL_TITLE           = 3;
	public static final int MODAL_CONTENT       = 4;
	public static final int NONMODAL_TITLE        = 5;
	public static final int NONMODAL_CONTENT    = 6;
} // class BUSY
