/*
 * Sends the server the UUIDs of every local user row marked syncable and returns the parsed reply.
 * process() calls getPost(), which fills the API version and hardware credentials from the
 * injected ClientId and reads csuuid from each user row with cssyncable=1. It then serializes the
 * post with MHGson and posts it through JsonClient. The constructor's injection must run before
 * getPost, since getPost reads mClientId.
 */
package com.rentadex.android.sync.manager.profilelistdownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class ProcessProfileListDownload {
	@Inject ClientId mClientId;

	public ProcessProfileListDownload() {
		// Field injection happens here; without it mClientId stays null and getPost fails on its
		// first use.
		RoboGuice.injectMembers(Globo.app, this);
	}

	public Response<ProfileListDownloadOkResult> process() {
		String url = ApiPath.getProfileListDownload();
		String postData;
		{
			ProfileListDownloadPost post = getPost();
			postData = MHGson.build().toJson(post);
		}
		Response<ProfileListDownloadOkResult> response = new Response<ProfileListDownloadOkResult>(ProfileListDownloadOkResult.class);
		// The Response returned by SendHttpPost replaces the local one, and the caller reads the
		// outcome from it.
		response = JsonClient.SendHttpPost(url, response, postData, 30);
		return response;
	}

	// returns a list of profile uuids to check on server
	private ProfileListDownloadPost getPost() {
		ProfileListDownloadPost post = new ProfileListDownloadPost();
		post.apiversion = "1";
		post.accountlogin = mClientId.getHardwareUsername();
		post.hardwareserial = mClientId.getHardwareSerial();
		post.hardwarekey = mClientId.getHardwareKey();
		SQLiteDatabase db = SDB.get();

		// An empty table or no syncable rows gives an empty list, which is still posted.
		String sql = "select csuuid from user where cssyncable=1";
		Cursor c = db.rawQuery(sql, null);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		post.uuidlist = list;
		return post;
	}
}
