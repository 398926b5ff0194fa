package com.rentadex.android.sync.client;

import android.content.ContentValues;

import com.rentadex.android.medhelper.db.SDB;

/**
 * All changes to the user table are made inside a transaction, so each method applies fully or not
 * at all.
 */
public class DBSync {

    public boolean unlinkAllProfiles(String hardwareUsername){

        //change local profiles for this username to non-syncable
        SDB.get().beginTransaction();

        try{
            //unlink profile syncable flag and username
            SDB.get().execSQL("update user set cssyncable = 0 , username = '' , username_canonical = '' " +
                            "where cssyncable=1 and username = ?", new String[]{hardwareUsername});

            //mark profile as local only, we do this last so the second query will not affect linked profiles
            SDB.get().execSQL("update user set cssyncable = 0 , username = ('@'||username)  " +
                            "where cssyncable=1");

            SDB.get().setTransactionSuccessful();
        }
        finally {
            SDB.get().endTransaction();
        }

        // Always true if no exception is thrown; a failed statement throws out of the method.
        return true;
    }

    public boolean unlinkProfile(String hardwareUsername, long profileIdDB){

        //change local profiles for this username to non-syncable
        SDB.get().beginTransaction();

        try{
            //unlink profile syncable flag and username
            SDB.get().execSQL("update user set cssyncable = 0 , username = '' , username_canonical = '' " +
                    "where cssyncable=1 and username = ? and _id=?", new String[]{hardwareUsername, String.valueOf(profileIdDB)});

            //mark profile as local only, we do this last so the second query will not affect linked profiles
            SDB.get().execSQL("update user set cssyncable = 0 , username = ('@'||username)  " +
                    "where cssyncable=1 and _id=?", new String[] {String.valueOf(profileIdDB)});

            SDB.get().setTransactionSuccessful();
        }
        finally {
            SDB.get().endTransaction();
        }

        return true;
    }


    public boolean editConnectionRights(long profileId, int rights){

        SDB.get().beginTransaction();

        try{

            ContentValues values = new ContentValues();
            values.put("csrights", rights);

            // Sets csrights on the one row whose _id matches; if none matches, nothing changes.
            SDB.get().update("user",values,"_id=?",new String[] {String.valueOf(profileId)});


            SDB.get().setTransactionSuccessful();
        }
        finally {
            SDB.get().endTransaction();
        }

        return true;
    }

}
