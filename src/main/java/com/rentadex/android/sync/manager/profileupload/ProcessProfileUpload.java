/*
 * Uploads full local profile rows to the server and, on success, writes the server-issued sync
 * identity back into each row. The caller first calls getPost(password, ids); inside one
 * transaction it runs UploadUtil.prepareUpload for each id and packs, through packProfile, only
 * rows that still have cssyncable=0. The caller then passes that post to process(), which
 * serializes and sends it. If the reply reports success, onSuccess updates each returned row by
 * _id in a single transaction.
 */
package com.rentadex.android.sync.manager.profileupload;

import android.content.ContentValues;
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

import java.util.List;

import roboguice.RoboGuice;

public class ProcessProfileUpload {
	@Inject
	ClientId mClientId;

	public ProcessProfileUpload() {
		RoboGuice.injectMembers(Globo.app, this);
	}

	/**
	 * The post is sent as given, so a post whose profilelist is empty still goes to the server.
	 */
	public Response<ProfileUploadOkResult> process(ProfileUploadPost post)
			throws Exception {
		String url = ApiPath.getProfileUpload();
		String postData;
		{
			postData = MHGson.build().toJson(post);
		}
		Response<ProfileUploadOkResult> response = new Response<ProfileUploadOkResult>(
				ProfileUploadOkResult.class);
		response = JsonClient.SendHttpPost(url, response, postData,
				30);
		// Only a successful reply touches the database; otherwise the rows stay at cssyncable=0
		// and are packed again on the next getPost.
		if (response.success) {
			onSuccess(response);
		}
		return response;
	}

	/**
	 * Each returned entry is matched to a local row through x.id against _id, the value
	 * packProfile sent as id. If any update throws, endTransaction runs without
	 * setTransactionSuccessful and every row written in this pass is rolled back. An id that
	 * matches no row updates nothing and raises no error.
	 */
	private void onSuccess(Response<ProfileUploadOkResult> response)
			throws Exception {
		SQLiteDatabase db = SDB.get();
		try {
			db.beginTransaction();
			for (ProfileUploadOkResult.ProfileList x : response.result.profilelist) {
				ContentValues values = new ContentValues();
				// Setting 1 takes the row out of the cssyncable=0 queries in packProfile and in
				// the name-list upload, and adds it to the UUID list the profile-list download
				// sends.
				values.put("cssyncable", 1);
				values.put("csuuid", x.csuuid);
				values.put("cskey", x.cskey);
				values.put("csrights", x.csrights);
				values.put("cssynctoken", x.cssynctoken);
				// Username is filled in by the server.
				values.put("username", x.username);
				values.put("username_canonical", x.username_canonical);
				// x.id is a long, so appending it to the where clause gives a plain number such as
				// "_id = 7".
				db.update("user", values, "_id = " + x.id, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * Packs every prepared, not yet syncable profile in the list into one
	 * upload post.
	 */
	public ProfileUploadPost getPost(final String accountpassword,
			List<Long> profileIdList) {
		ProfileUploadPost post = new ProfileUploadPost();
		UploadUtil x = new UploadUtil();
		post.accountlogin = mClientId.getHardwareUsername();
		post.accountpassword = accountpassword;
		post.apiversion = "1";
		post.hardwareserial = mClientId.getHardwareSerial();
		post.hardwarekey = mClientId.getHardwareKey();
		// prepareUpload and every packProfile read share this one transaction, which is committed
		// even when some ids are skipped.
		SDB.get().beginTransaction();
		try {
			for (final long id : profileIdList) {
				boolean ok = x.prepareUpload(id);
				// An id is skipped if prepareUpload returns false or if packProfile returns null
				// because the row is missing or already syncable. The post can therefore hold
				// fewer profiles than ids, or none.
				if (ok) {
					ProfileUploadPost.ProfileUpload o = packProfile(id);
					if (o != null)
						post.profilelist.add(o);
				}
			}
			SDB.get().setTransactionSuccessful();
		} finally {
			SDB.get().endTransaction();
		}
		return post;
	}

	/**
	 * Returns null unless a row with this _id still has cssyncable=0; otherwise it copies the
	 * first matching row into a ProfileUpload. For example, id 7 with cssyncable=1 yields null.
	 */
	public ProfileUploadPost.ProfileUpload packProfile(long profileId) {
		ProfileUploadPost.ProfileUpload o = null;
		SQLiteDatabase db = SDB.get();
		String sql = "select * from user where _id = " + profileId
				+ " and cssyncable = 0";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			o = new ProfileUploadPost.ProfileUpload();
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
			// the table.
			final int iid = c.getColumnIndexOrThrow("_id");
			final int iidnumber = c.getColumnIndexOrThrow("idnumber");
			final int inamecanonical = c.getColumnIndexOrThrow("namecanonical");
			final int inamefirst = c.getColumnIndexOrThrow("namefirst");
			final int inamelast = c.getColumnIndexOrThrow("namelast");
			final int imiddleinitial = c.getColumnIndexOrThrow("middleinitial");
			final int iconditions = c.getColumnIndexOrThrow("conditions");
			final int iallergies = c.getColumnIndexOrThrow("allergies");
			final int inote = c.getColumnIndexOrThrow("note");
			final int iinsurance = c.getColumnIndexOrThrow("insurance");
			final int igender = c.getColumnIndexOrThrow("gender");
			final int iheight = c.getColumnIndexOrThrow("height");
			final int idateofbirth = c.getColumnIndexOrThrow("dateofbirth");
			final int idaypart = c.getColumnIndexOrThrow("trackdaypart");
			final int iexercise = c.getColumnIndexOrThrow("trackexercise");
			final int itemperature = c
					.getColumnIndexOrThrow("tracktemperature");
			final int ipulse = c.getColumnIndexOrThrow("trackpulse");
			final int iweight = c.getColumnIndexOrThrow("trackweight");
			final int iglucose = c.getColumnIndexOrThrow("trackglucose");
			final int ihba1c = c.getColumnIndexOrThrow("trackhba1c");
			final int ipain = c.getColumnIndexOrThrow("trackpain");
			final int ibloodpressure = c.getColumnIndexOrThrow("trackbloodpressure");
			final int ioxygen = c.getColumnIndexOrThrow("trackoxygen");
			// Unlike the columns above, a missing timezone column gives -1 here instead of an
			// exception.
			final int itimezone = c.getColumnIndex("timezone");
			o.id = c.getLong(iid);
			o.idnumber = c.getString(iidnumber);
			o.namecanonical = c.getString(inamecanonical);
			o.namefirst = c.getString(inamefirst);
			o.namelast = c.getString(inamelast);
			o.middleinitial = c.getString(imiddleinitial);
			o.conditions = c.getString(iconditions);
			o.allergies = c.getString(iallergies);
			o.note = c.getString(inote);
			o.insurance = c.getString(iinsurance);
			o.gender = c.getInt(igender);
			// The ternaries turn a NULL height or date of birth into a null boxed value, which
			// getFloat or getLong alone would not do.
			o.height = c.isNull(iheight) ? null : c.getFloat(iheight);
			o.dateofbirth = c.isNull(idateofbirth) ? null : c
					.getLong(idateofbirth);
			// Track flags are stored as integers, and any nonzero value becomes true: 2 gives
			// true, 0 gives false.
			o.trackdaypart = c.getInt(idaypart) != 0;
			o.trackexercise = c.getInt(iexercise) != 0;
			o.tracktemperature = c.getInt(itemperature) != 0;
			o.trackpulse = c.getInt(ipulse) != 0;
			o.trackweight = c.getInt(iweight) != 0;
			o.trackglucose = c.getInt(iglucose) != 0;
			o.trackhba1c = c.getInt(ihba1c) != 0;
			o.trackpain = c.getInt(ipain) != 0;
			o.trackbloodpressure = c.getInt(ibloodpressure) != 0;
			o.trackoxygen = c.getInt(ioxygen) != 0;
			o.timezone = c.getString(itimezone);
		}
		// The cursor is closed whether or not a row matched.
		c.close();
		return o;
	}
}
