/*
 * Shows the reminders that are due, built by NotificationUtil.createList into a ScheduleMap whose
 * ReminderMaps each hold Reminders, and offers Take, Snooze and Skip for all of them from the
 * action bar. Each resume cancels the reminder notification and rebuilds the list, and closes the
 * activity when nothing is due. Take and Skip write one doselog row per reminder inside one
 * database transaction, then call SetReminder.start, post a low-inventory notification if needed
 * and finish. Snooze passes the minutes to AlarmReminder and finishes.
 */
package com.rentadex.android.medhelper.frag;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.act2.ViewMySchedule;
import com.rentadex.android.medhelper.adapter.ScheduleMapAdapter;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.list.NotificationUtil;
import com.rentadex.android.medhelper.list.Reminder;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ScheduleMap;
import com.rentadex.android.medhelper.reminder.AlarmReminder;
import com.rentadex.android.medhelper.reminder.NOTIF;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

import java.util.Iterator;

public class FragListReminder extends BaseListFrag {

	public FragListReminder(){}
	
	private ScheduleMapAdapter adapter;
	/**
	 * Rebuilt on every resume, and save walks it, so save works on whatever initList last loaded.
	 */
	private ScheduleMap sm;
    private Long singleprofileid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu carries all the actions here, since initButtons sets nothing up.
		setHasOptionsMenu(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_reminder, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		AdLoader.INSTANCE.loadBanner(getView(), getActivity());
		
		// Set here because onViewCreated runs before onResume, where initList hands this id to the
		// adapter.
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		initButtons();
	}
	public void initButtons(){
	}
	
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// The findItem check adds the items once, even though the menu is prepared again on later
    	// showings. The Snooze submenu's four entries map to minute counts in
    	// onOptionsItemSelected.
    	if (menu.findItem(R.id.ACTION_TAKENOW)==null){
    		menu.add(Menu.NONE, R.id.ACTION_TAKENOW, Menu.NONE, "   Take   ")
    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    		
    		SubMenu sub1=menu.addSubMenu(Menu.NONE, R.id.ACTION_MORE, Menu.NONE, "   Snooze   ");
    		sub1.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    			sub1.add(Menu.NONE, R.id.ACTION_SNOOZE5, Menu.NONE, " 5 minutes");
    			sub1.add(Menu.NONE, R.id.ACTION_SNOOZE15, Menu.NONE, "15 minutes");
    			sub1.add(Menu.NONE, R.id.ACTION_SNOOZE30, Menu.NONE, "30 minutes");
    			sub1.add(Menu.NONE, R.id.ACTION_SNOOZE60, Menu.NONE, "60 minutes");
    		
    		menu.add(Menu.NONE, R.id.ACTION_SKIP, Menu.NONE, "   Skip   ")
    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    		
    	}
        super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	     int itemId = item.getItemId();
	     if (itemId == R.id.ACTION_TAKENOW) {
	     		clickTakeNow();
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SKIP) {
	     		clickSkip();
	     		return true;
	     }
	     // Each snooze id passes its own minute count, so ACTION_SNOOZE15 becomes snooze(15).
	     if (itemId == R.id.ACTION_SNOOZE5) {
	     		snooze(5);
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SNOOZE15) {
	     		snooze(15);
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SNOOZE30) {
	     		snooze(30);
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SNOOZE60) {
	     		snooze(60);
	     		return true;
	     }
	     return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		NotificationManager nm=(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the reminder notification because its list is now on screen.
		nm.cancel(NOTIF.reminder);
		
		initList();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent e = new Intent(getActivity(), ViewMySchedule.class);
		// Items in this adapter are ReminderMaps, whose time of day and scheduled time go to
		// ViewMySchedule as extras.
		ReminderMap rm=(ReminderMap)l.getAdapter().getItem(position);
		e.putExtra("remindertime", rm.timeofday);
		e.putExtra("day", rm.scheduledtime);
    	e.setAction("notification");
		if(singleprofileid!=null){
			e.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(e);
	}
	private void initList(){
		sm=NotificationUtil.createList();
		// With nothing due, the screen closes instead of showing an empty list.
		if(sm.map.isEmpty()){
			getActivity().finish();
		}else{
			sm.SortReminderMedicationOrPrescription();
			adapter = new ScheduleMapAdapter(getActivity(),sm,singleprofileid);
			setListAdapter(adapter);
		}
	}
	protected void snooze(int minutes) {
		AlarmReminder.snoozeAlarm(getActivity(),minutes);
		getActivity().finish();
	}
	
	public void clickTakeNow(){
		save(true);
	}
	/**
	 * Closes the screen without writing any dose log.
	 */
	public void clickIgnore(){
		getActivity().finish();
	}
	public void clickSkip(){
		save(false);
	}
	
	/**
	 * taken true logs the scheduled dosage as taken, and false logs 0. All inserts share one
	 * transaction, so an exception before setTransactionSuccessful rolls back every row.
	 */
	protected void save(boolean taken){
		
		boolean low_inventory=false;
		
		SDB.get().beginTransaction();
        try
        {
        	// One Clock for the whole batch gives every row the same actual time.
        	Clock c2=new Clock();
        	Iterator<ReminderMap> it = sm.map.values().iterator();
        	while (it.hasNext()) {
				ReminderMap rm=it.next();
	        	Iterator<Reminder> it2 = rm.map.values().iterator();
	        	while (it2.hasNext()) {
					Reminder r=it2.next();
	
		        	ContentValues values = new ContentValues();
			        values.put("prescriptionid", r.prescriptionid);
			        values.put("remindertime", r.remindertime);
			        values.put("scheduledtime", r.scheduledtime);
			        // The dynamic form of the scheduled time is derived with Clock.toDynamic from
			        // the static value.
			        values.put("scheduledtimedynamic", Clock.toDynamic(r.scheduledtime));
			        values.put("actualtime", c2.nowstatic);
			        values.put("actualtimedynamic", c2.now);
			        values.put("scheduleddosage", r.scheduleddosage);
			        // A scheduled dosage of 2 is logged as 2 when taken and as 0 when skipped.
			        values.put("actualdosage", taken ? r.scheduleddosage : 0);
			        values.put("inventorytype",r.inventorytype);
			        values.put("scheduletype",r.scheduletype);
			        SDB.get().insert("doselog", "", values);
			        // isInventoryLow gets 0 as the dose log id together with amt, and its return
			        // value replaces low_inventory, which is passed back in on the next reminder.
			        long doselogid=0;
			        float amt= taken ? r.scheduleddosage : 0;
			        low_inventory=InventoryUtil.isInventoryLow(r.prescriptionid, doselogid, amt, c2.nowstatic, low_inventory);
				}
			}
        	
        	// Without this mark, endTransaction discards every insert above.
        	SDB.get().setTransactionSuccessful();
        }
        finally
        {
        	SDB.get().endTransaction();
        }
        // Runs after the transaction has ended, so rescheduling sees the new doselog rows.
        SetReminder.start();
        if(low_inventory){
			InventoryUtil.lowNotification(getActivity());
        }
        getActivity().finish();
	}
	
	
}
