/* Stand-in for the RoboGuice AppCompat preference activity, which no registry serves: a PreferenceActivity
 * that shows an AppCompat action bar through an AppCompatDelegate and is a RoboGuice context like
 * RoboAppCompatActivity. */
package com.roboguice.appcompat.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Unlike RoboGuice's RoboActivity, this fires no OnNewIntentEvent or OnActivityResultEvent.
 */
public class RoboAppCompatPreferenceActivity extends PreferenceActivity implements RoboContext {

	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();
	protected EventManager eventManager;
	private AppCompatDelegate mDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RoboInjector injector = RoboGuice.getInjector(this);
		eventManager = injector.getInstance(EventManager.class);
		injector.injectMembersWithoutViews(this);
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		eventManager.fire(new OnCreateEvent<RoboAppCompatPreferenceActivity>(this, savedInstanceState));
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		RoboGuice.getInjector(this).injectViewMembers(this);
		eventManager.fire(new OnContentChangedEvent(this));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// RoboActivity also fires OnConfigurationChangedEvent on this call; here only the delegate
		// hears of it.
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		eventManager.fire(new OnStartEvent<RoboAppCompatPreferenceActivity>(this));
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
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventManager.fire(new OnPauseEvent(this));
	}

	@Override
	protected void onStop() {
		// RoboActivity wraps this in try/finally; here an observer that throws skips super.onStop
		// and the delegate's onStop.
		eventManager.fire(new OnStopEvent(this));
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		// Without RoboActivity's try/finally, an observer that throws skips destroyInjector and
		// both onDestroy calls.
		eventManager.fire(new OnDestroyEvent<RoboAppCompatPreferenceActivity>(this));
		RoboGuice.destroyInjector(this);
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}

	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
