/*
 * A BusyTaskFragment that traces its own lifecycle, with each callback handing a label to D.D.
 * onCreate, onCreateView, onViewCreated and onActivityCreated also note whether a saved state
 * Bundle was passed in. onCreate stores its creation time in x, and onCreateView prints it with
 * toString, so separate instances can be told apart when the fragment is recreated. Once the
 * activity is created, the two buttons in the inflated layout are wired: one starts
 * EditPreferences and the other calls fireTask.
 */
package com.rentadex.android.medhelper.screen.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act.EditPreferences;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;

public class ZFragTestModal extends BusyTaskFragment {
    /**
     * Millisecond timestamp set in onCreate; it is 0 if read before onCreate runs.
     */
    long x;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x = System.currentTimeMillis();
        D.D("OnCreate: "+ (savedInstanceState==null?"NULL":"HasState") + " x: "+x);
    }

    @Override
    public View  onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        D.D("OnCreateView: "+ (savedInstanceState==null?"NULL":"HasState") + " String X: "+ x+ toString());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.z_frag_test_modal, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        D.D("OnViewCreated: "+ (savedInstanceState==null?"NULL":"HasState"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        D.D("OnActivityCreated: "+ (savedInstanceState==null?"NULL":"HasState"));

        // Fire intent button
        Button btn = (Button)getView().findViewById(R.id.btn_launch);
        // getView() is non-null here because onCreateView has already returned the inflated layout
        // by the time onActivityCreated runs.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent, started through the host activity.
                Intent i = new Intent(getActivity(), EditPreferences.class);
                getActivity().startActivity(i);
            }
        });

        // Fire Task Button
        btn = (Button)getView().findViewById(R.id.btn_task);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTask();
            }
        });

    }

    /**
     * Only passes a marker string to D.D; the task button does nothing more than this.
     */
    private void fireTask() {
        D.D("firingtask");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        D.D("OnAttach: ");
    }

    @Override
    public void onDestroy() {
        D.D("OnDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        D.D("OnDetach: ");
        super.onDetach();
    }

    @Override
    public void onPause() {
        D.D("OnPause: ");
        super.onPause();
    }

    @Override
    public void onResume() {
        D.D("OnResume: ");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        D.D("OnSaveInstanceState: ");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        D.D("OnStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        D.D("OnStop: ");
        super.onStop();
    }
}
