/*
 * Shared Roboguice-enabled list fragment base that adds no behaviour.
 */
package com.rentadex.android.medhelper.frag;

import com.roboguice.appcompat.fragment.RoboAppCompatListFragment;

public class BaseListFrag extends RoboAppCompatListFragment   {

	public BaseListFrag() {
	}

}
