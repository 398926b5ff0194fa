package com.rentadex.android.medhelper.taskmanager;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.rentadex.android.medhelper.frag.BaseFrag;
import com.rentadex.android.medhelper.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fragments that run BusyAsyncTasks. It shows the busy indicator while any task is
 * outstanding, and holds each task's result until the fragment is resumed, so onPostExecute
 * always finds the views.
 */
public class BusyTaskFragment extends BaseFrag implements TaskManager {

	private int mBusyCount = 0;
	private String mBusyMessage = "Please wait...";
	private ProgressDialog mProgressDialog;
	private boolean mReady = false;
	private final List<Runnable> mPending = new ArrayList<Runnable>();

	public BusyTaskFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		mReady = true;
		while (mReady && !mPending.isEmpty()) {
			mPending.remove(0).run();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mReady = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideBusy();
	}

	@Override
	public void runWhenReady(Runnable r) {
		if (isReady()) {
			r.run();
		} else {
			mPending.add(r);
		}
	}

	@Override
	public boolean isReady() {
		return mReady && getView() != null;
	}

	public boolean isBusy() {
		return mBusyCount > 0;
	}

	/**
	 * The text of the modal dialog of the next BUSY.MODAL_*_DIALOG task.
	 */
	public void setBusyMessage(String message) {
		mBusyMessage = message;
	}

	/**
	 * Called before a refresh task starts; subclasses that hold what an earlier refresh opened
	 * release it here.
	 */
	public void cleanupRefreshDBConnections() {
	}

	void taskStarted(int busyStyle) {
		mBusyCount++;
		if (busyStyle == BUSY.MODAL_DARK_DIALOG || busyStyle == BUSY.MODAL_LIGHT_DIALOG) {
			if (mProgressDialog == null && getActivity() != null) {
				mProgressDialog = new ProgressDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(mBusyMessage);
				mProgressDialog.show();
			}
		} else if (getActivity() != null) {
			((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	void taskCompleted() {
		mBusyCount--;
		if (mBusyCount == 0) {
			hideBusy();
		}
	}

	private void hideBusy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (getActivity() != null) {
			((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
}
