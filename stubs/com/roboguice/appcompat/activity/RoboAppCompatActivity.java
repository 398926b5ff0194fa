/* Stand-in for the RoboGuice AppCompat activity, which no registry serves: an AppCompatActivity that is a
 * RoboGuice context, injects its members and views, and fires RoboGuice's lifecycle events. */
package com.roboguice.appcompat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Unlike RoboGuice's RoboActivity, this fires no OnNewIntentEvent, OnConfigurationChangedEvent or
 * OnActivityResultEvent.
 */
public class RoboAppCompatActivity extends AppCompatActivity implements RoboContext {

	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();
	protected EventManager eventManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RoboInjector injector = RoboGuice.getInjector(this);
		eventManager = injector.getInstance(EventManager.class);
		injector.injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		eventManager.fire(new OnCreateEvent<RoboAppCompatActivity>(this, savedInstanceState));
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		RoboGuice.getInjector(this).injectViewMembers(this);
		eventManager.fire(new OnContentChangedEvent(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		eventManager.fire(new OnStartEvent<RoboAppCompatActivity>(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		eventManager.fire(new OnRestartEvent(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventManager.fire(new OnResumeEvent(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventManager.fire(new OnPauseEvent(this));
	}

	@Override
	protected void onStop() {
		// RoboActivity fires this inside try/finally, so super.onStop still runs there; here an
		// observer that throws skips it.
		eventManager.fire(new OnStopEvent(this));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		eventManager.fire(new OnDestroyEvent<RoboAppCompatActivity>(this));
		RoboGuice.destroyInjector(this);
		super.onDestroy();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
