/* Stand-in for the RoboGuice AppCompat fragment, which no registry serves: a support Fragment whose members
 * are injected in onCreate and whose @InjectView fields are filled in onViewCreated. */
package com.roboguice.appcompat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import roboguice.RoboGuice;

public class RoboAppCompatFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RoboGuice.getInjector(getActivity()).injectViewMembers(this);
	}
}
