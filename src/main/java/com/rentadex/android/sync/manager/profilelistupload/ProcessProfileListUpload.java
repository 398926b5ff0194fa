/*
 * Sends the server the canonical names of every local user row not yet syncable, together with the
 * hardware credentials, and returns the parsed reply. process() builds the post through getPost(),
 * serializes it with MHGson and posts it through JsonClient, expecting a
 * ProfileListUploadOkResult. Nothing is written to the database here. The constructor's injection
 * must run before getPost, since getPost reads mClientId.
 */
package com.rentadex.android.sync.manager.profilelistupload;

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

public class ProcessProfileListUpload {
	@Inject
	ClientId mClientId;

	public ProcessProfileListUpload() {
		RoboGuice.injectMembers(Globo.app, this);
	}

	public Response<ProfileListUploadOkResult> process() {
		String url = ApiPath.getProfileListUpload();
		String postData;
		{
			ProfileListUploadPost post = getPost();
			postData = MHGson.build().toJson(post);
		}
		Response<ProfileListUploadOkResult> response = new Response<ProfileListUploadOkResult>(
				ProfileListUploadOkResult.class);
		response = JsonClient.SendHttpPost(url, response, postData,
				30);
		return response;
	}

	private ProfileListUploadPost getPost() {
		ProfileListUploadPost post = new ProfileListUploadPost();
		post.apiversion = "1";
		post.accountlogin = mClientId.getHardwareUsername();
		post.hardwareserial = mClientId.getHardwareSerial();
		post.hardwarekey = mClientId.getHardwareKey();
		SQLiteDatabase db = SDB.get();

		List<String> list = new ArrayList<String>();
		// ProcessProfileUpload sets cssyncable to 1 after a successful upload, so uploaded
		// profiles drop out of this list.
		String sql = "select namecanonical from user where cssyncable=0";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			String s = c.getString(0);
			list.add(s);
		}
		c.close();
		post.namecanonicallist = list;
		return post;
	}
}
