/*
 * Downloads the profiles named in a request and copies each one into the local user table inside a
 * single database transaction. Each ProfileList field is copied by reflection into a ContentValues
 * entry keyed by the field's name, so field names must match user column names. A profile is
 * inserted only when no syncable user row already has its csuuid, and existing rows are left
 * unchanged. Any failure rolls back the whole batch, because the transaction is marked successful
 * only after the loop finishes.
 */
package com.rentadex.android.sync.manager.profiledownload;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;

import java.lang.reflect.Field;
import java.util.List;

public class ProcessProfileDownload {

    public Response<ProfileDownloadOkResult> process(ProfileDownloadPost dpf) throws Exception {
        String url = ApiPath.getProfileDownload();
        String json = MHGson.build().toJson(dpf);
        Response response = JsonClient.SendHttpPost(url, new Response(ProfileDownloadOkResult.class), json, 30);
        if (response.success) {
            onSuccess(response);
        }

        return response;
    }

    private void onSuccess(Response<ProfileDownloadOkResult> response) throws Exception {
        try {
            SDB.get().beginTransaction();
            List<ProfileDownloadOkResult.ProfileList> plist = response.result.profilelist;
            for (ProfileDownloadOkResult.ProfileList pl:plist) {
                // map every declared field onto the user column of the same name
                ContentValues i = new ContentValues();
                // getDeclaredFields returns only ProfileList's own fields. A field whose type is
                // not listed below throws, which rolls back every profile already inserted in this
                // call.
                for (Field f:pl.getClass().getDeclaredFields()) {
                    // Null goes in as SQL NULL. Primitive fields are boxed by Field.get, so they
                    // never reach this branch.
                    if (f.get(pl) == null) {
                        i.putNull(f.getName());
                    } else if (f.getType() == Boolean.class || f.getType() == boolean.class) {
                        i.put(f.getName(), (Boolean)f.get(pl));
                    } else if (f.getType() == Float.class || f.getType() == float.class) {
                        i.put(f.getName(), (Float)f.get(pl));
                    } else if (f.getType() == Integer.class || f.getType() == int.class) {
                        i.put(f.getName(), (Integer)f.get(pl));
                    } else if (f.getType() == String.class) {
                        i.put(f.getName(), (String)f.get(pl));
                    } else if (f.getType() == Long.class || f.getType() == long.class) {
                        i.put(f.getName(), (Long)f.get(pl));
                    } else {
                        D.D("unhandled type:" + f.getType().toString());
                        throw new Exception("unhandled type");
                    }
                }
                // Only rows with cssyncable=1 are counted, so a non-syncable row with the same
                // csuuid does not block the insert.
                Cursor c = SDB.get().rawQuery("select count(*) from user where csuuid = ? and cssyncable=1", new String[]{pl.csuuid});
                c.moveToFirst();
                int count = c.getInt(0);
                c.close();
                if (count == 0) {
                    //this is insert
                    SDB.get().insert("user", null, i);
                }
            }
            SDB.get().setTransactionSuccessful();
        } finally {
            SDB.get().endTransaction();
        }
    }
}
