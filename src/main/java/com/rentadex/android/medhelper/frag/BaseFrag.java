/*
 * Shared Roboguice-enabled fragment base that adds no behaviour.
 */
package com.rentadex.android.medhelper.frag;

import com.roboguice.appcompat.fragment.RoboAppCompatFragment;

public class BaseFrag extends RoboAppCompatFragment {
	
	public BaseFrag() {
	}

}
