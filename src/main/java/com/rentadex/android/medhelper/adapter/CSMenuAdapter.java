/*
 * Builds the cloud sync menu as a list of DashRow entries and turns a tapped row into a screen
 * launch. The constructor first injects mClientId through RoboGuice and then calls fillList, which
 * reads the registration state. An unregistered device gets only the register row; a registered
 * one gets status, upload, download and connection rows. getView draws each row's name and icon.
 * The hosting screen passes taps to clickRow, which matches the row's command against the ROW_
 * constants and calls the click method that starts the matching Activity. The rows are fixed at
 * construction, so a change in registration needs a new adapter.
 */
package com.rentadex.android.medhelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.act2.CSDownloadProfile;
import com.rentadex.android.medhelper.act2.CSListConnection;
import com.rentadex.android.medhelper.act2.CSRegister;
import com.rentadex.android.medhelper.act2.CSStatus;
import com.rentadex.android.medhelper.act2.CSUploadProfile;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.sync.client.ClientId;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class CSMenuAdapter extends ArrayAdapter<DashRow> {
    LayoutInflater mInflater;
    int layoutid;
    /**
     * Filled by RoboGuice.injectMembers in the constructor and null before that call, so fillList
     * must not run earlier.
     */
    @Inject ClientId mClientId;

    public CSMenuAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<DashRow>());
        RoboGuice.injectMembers(context,this);
        // Runs before mInflater and layoutid are assigned, which works because fillList only adds
        // items and draws no views.
        fillList();
        mInflater = LayoutInflater.from(context);
        layoutid = resource;
    }

    /**
     * Appends without clearing, so a second call lists every row twice.
     */
    public void fillList() {
        if (!mClientId.isRegistered()){
            add(new DashRow("Register Device", R.drawable.icon_list_device, ROW_REGISTER));
        }else {
            add(new DashRow("Device Status", R.drawable.icon_list_device, ROW_STATUS));
            add(new DashRow("Upload Profile", R.drawable.icon_list_upload, ROW_UPLOAD));
            add(new DashRow("Download Profile", R.drawable.icon_list_download, ROW_DOWNLOAD));
            add(new DashRow("Profile Connections", R.drawable.icon_list_profileconnection, ROW_CONNECTION));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled convertView is reused as is; only its text and icon are replaced below.
        if (convertView == null) {
            view = mInflater.inflate(layoutid, null);
        } else {
            view = convertView;
        }

        DashRow dashrow = getItem(position);
        if (dashrow != null) {
            TextView textview_name = (TextView) view.findViewById(R.id.text_name);
            ImageView row_icon = (ImageView) view.findViewById(R.id.row_icon);
            textview_name.setText(dashrow.name);
            row_icon.setImageResource(dashrow.image);
        }
        return view;
    }

    public void clickRow(Activity ctx, int position) {
        DashRow row = getItem(position);
        String command = row.command;
        // TextUtils.equals also accepts a null command; a command that matches no constant does
        // nothing.
        if (TextUtils.equals(command, ROW_REGISTER)) {
            clickRegister(ctx);
        }else if (TextUtils.equals(command, ROW_STATUS)) {
            clickStatus(ctx);
        } else if (TextUtils.equals(command, ROW_SYNCLOG)) {
            clickSynclog(ctx);
        } else if (TextUtils.equals(command, ROW_REFRESH)) {
            clickRefresh(ctx);
        } else if (TextUtils.equals(command, ROW_DOWNLOAD)) {
            clickDownload(ctx);
        } else if (TextUtils.equals(command, ROW_UPLOAD)) {
            clickUpload(ctx);
        } else if (TextUtils.equals(command, ROW_CONNECTION)) {
            clickConnection(ctx);
        }
    }

    /**
     * Each launcher builds an explicit Intent for one screen class and starts it from the given
     * context.
     */
    public void clickRegister(Context context) {
        Intent i = new Intent();
        i.setClass(context, CSRegister.class);
        context.startActivity(i);
    }

    public void clickStatus(Context context) {
        Intent i = new Intent();
        i.setClass(context, CSStatus.class);
        context.startActivity(i);
    }

    public void clickSynclog(Context context) {
    }

    public void clickRefresh(Context context) {
    }

    public void clickUpload(Context context) {
        Intent i = new Intent();
        i.setClass(context, CSUploadProfile.class);
        context.startActivity(i);
    }

    public void clickDownload(Context context) {
        Intent i = new Intent();
        i.setClass(context, CSDownloadProfile.class);
        context.startActivity(i);
    }

    public void clickConnection(Context context){
        Intent i = new Intent();
        i.setClass(context, CSListConnection.class);
        context.startActivity(i);
    }

    /**
     * A row dispatches only if fillList and clickRow use the same constant for it.
     */
    public static final String ROW_REGISTER = "register";
    public static final String ROW_STATUS = "status";
    public static final String ROW_SYNCLOG = "synclog";
    public static final String ROW_REFRESH = "refresh";
    public static final String ROW_DOWNLOAD = "download";
    public static final String ROW_UPLOAD = "upload";
    public static final String ROW_SIGNUP = "signup";
    public static final String ROW_CONNECTION = "connection";
}
