/* Stand-in for the RoboGuice AppCompat list fragment, which no registry serves: a support ListFragment whose
 * members are injected in onCreate and whose @InjectView fields are filled in onViewCreated. */
package com.roboguice.appcompat.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import roboguice.RoboGuice;

public class RoboAppCompatListFragment extends ListFragment {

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
