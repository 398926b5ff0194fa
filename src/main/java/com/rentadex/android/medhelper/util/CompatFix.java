/*
 * Gives three views of an inflated layout fixed id values and returns the same root; each view
 * must exist, or setId is called on null and throws NullPointerException.
 */
package com.rentadex.android.medhelper.util;

import android.view.View;

import com.rentadex.android.medhelper.root.R;

public class CompatFix {
	public static View fixList(View root) {
		root.findViewById(R.id.progressContainer).setId(INTERNAL_PROGRESS_CONTAINER_ID);

		root.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);

		root.findViewById(R.id.listContainer).setId(INTERNAL_LIST_CONTAINER_ID);

		return root;
	}

	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
}
