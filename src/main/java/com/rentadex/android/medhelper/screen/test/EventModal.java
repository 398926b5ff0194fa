/*
 * Reacts to the activity resume event through RoboGuice's event observer: when an OnResumeEvent
 * fires, it writes an info line with Ln and then passes the current activity's string form to D.D.
 */
package com.rentadex.android.medhelper.screen.test;

import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.D;
import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public class EventModal {

    Provider<FragmentActivity> activityProvider;

    /**
     * Guice builds this and supplies a provider, so the activity is looked up only when the event
     * fires, not at construction.
     */
    @Inject
    EventModal(Provider<FragmentActivity> activity) {
        this.activityProvider= activity;
    }

    public void doSomethingOnResume( @Observes OnResumeEvent event ) {
        Ln.i("+++++++++++++++++++++++++++++++++++Called doSomethingOnResume in onResume");
        D.D("INJECTED FRAGMENT LISTENER"+activityProvider.get().toString());
    }
}
