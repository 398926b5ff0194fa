/*
 * Shows the cloud services menu list plus a Ping action. Each resume starts a background
 * CloudManager.checkBusy call, which shows a network error alert if it throws, and rebuilds the
 * list adapter. Row clicks are handed to CSMenuAdapter.clickRow. The Ping item runs clickPing,
 * which posts a ping request on a plain thread, times the round trip and shows the result and the
 * device's hardware serial as toasts on the UI thread.
 */
package com.rentadex.android.medhelper.frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rentadex.android.medhelper.adapter.CSMenuAdapter;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.ErrorCode;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.ping.PingOkResult;
import com.rentadex.android.sync.manager.ping.PingPost;
import com.google.gson.Gson;
import com.google.inject.Inject;

public class FragCSMenu extends BusyTaskFragment implements AdapterView.OnItemClickListener {

	@Inject CloudManager mCloudManager;
	@Inject ClientId mClientId;
	
	private CSMenuAdapter mAdapter;
	/**
	 * Busy display style for the cloud check task.
	 */
	int mBusyStyle=BUSY.NONMODAL_CONTENT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View V = inflater.inflate(R.layout.frag_cs_menu, container, false);
		return V;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the cloud is rechecked and the adapter recreated each time the
		// fragment returns.
		checkCloud();
		initList();
	};
	
	private void initList() {
		// Looks up the list by android.R.id.list in this fragment's own view, so the view must
		// already be created.
		ListView lv = (ListView)getView().findViewById(android.R.id.list);
		mAdapter=new CSMenuAdapter(getActivity(),R.layout.row_list_dash);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		CSMenuAdapter adapter=(CSMenuAdapter)av.getAdapter();
		// Row actions live in the adapter, which gets the activity to act on.
		adapter.clickRow(getActivity(),position);
	}	
	
	private void checkCloud() {
		new BusyAsyncTask<Boolean>(this, mBusyStyle,true) {
			CloudManager cloudManager=mCloudManager;
			protected Boolean doInBackground() {
				try {
					mCloudManager.checkBusy();
					return true;
				} catch (Exception e) {
					Report.error(e);
				}
				return false;
			};
			protected void onPostExecute(Boolean result) {
				// The alert appears only when checkBusy threw; the exception itself was already
				// reported.
				if (!result) // otherwise logcat trace comes from exception above.
					AlertError.show(getActivity(), ErrorCode.NETWORK);
			};
		}.execute();
	}
	
	/**
	 * Uses a plain thread rather than a BusyAsyncTask, so no busy indicator is involved; the
	 * activity is passed in so results can be posted back to its UI thread.
	 */
	public void clickPing(final Activity ctx) {
		new Thread(new Runnable() { 
			  @Override 
			  public void run() {
				  // Timing starts before the request is built, so the elapsed time covers JSON
				  // serialisation as well as the HTTP round trip.
				  final long start=System.currentTimeMillis();
				  final String url=ApiPath.getPing();
				  Gson gson=MHGson.build();
				  PingPost post=new PingPost();
				  post.testvar=7;
				  final String json=gson.toJson(post);
				  final Response<PingOkResult> response=JsonClient.SendHttpPost(url,new Response<PingOkResult>(PingOkResult.class),json,30);
				  
				  String messagex="";
				  if (response.success) {
					  final long stop=System.currentTimeMillis();
					  final long timetaken=stop-start;
					  // The server's ping value followed by the elapsed time; for example, start
					  // 1000 and stop 1250 give "<ping>: 250ms".
					  messagex=response.result.ping + ": " + timetaken +"ms";
				  } else {
					  // On failure only the error code is shown.
					  messagex="" + response.errorResult.errorcode;
				  }
				  
				  // Copied into a final local so the inner Runnable can capture it.
				  final String message=messagex;
				  
			    // Toasts must be shown from the UI thread, so the result is posted there from the
			    // worker thread.
			    ctx.runOnUiThread(new Runnable() { 
			      @Override 
			      public void run() {
			    	Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
			    	Toast.makeText(ctx, mClientId.getHardwareSerial(), Toast.LENGTH_SHORT).show();
			      } 
			    });
			  }
			}).start();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Added only when absent, because menu preparation can repeat on the same menu.
		if (menu.findItem(R.id.ACTION_PING) == null) {
			MenuItem item=menu.add(Menu.NONE, R.id.ACTION_PING, Menu.NONE, "Ping");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.ACTION_PING) {
			clickPing(getActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

}
