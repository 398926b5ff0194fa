/*
 * Holds a fragment and, as soon as it is built, has RoboGuice inject this object's members through
 * the injector of the fragment's activity.
 */
package com.rentadex.android.medhelper.screen.test;

import android.support.v4.app.Fragment;

import roboguice.RoboGuice;

public class EventFragModal {

    Fragment frag;

    public EventFragModal(Fragment frag) {
        this.frag = frag;
        RoboGuice.getInjector(frag.getActivity()).injectMembersWithoutViews(this);

    }

    public void setFrag(ZFragTestModal zf) {

    }

}
