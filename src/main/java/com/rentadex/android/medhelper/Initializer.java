/*
 * Fills LT's inventory type names, which needs Globo.app already set.
 */
package com.rentadex.android.medhelper;

import android.content.Context;

public class Initializer {
	public void Initialize(Context context) {
		LT.initInventoryTypeMap();
	}
}
