/*
 * Typed getters and setters over one private preferences file named "MyPreferences", holding the
 * backup account, the cloud and local backup and restore flags, the backup date, repeat count and
 * last error, and the new backup feature state. Each setter writes through the single editor made
 * in the constructor and commits at once, so the value is saved before the setter returns. Keys
 * never written read back as an empty string, false or 0. This file is separate from the default
 * shared preferences that RateUs and the whatsnewcode check read.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentadex.android.medhelper.constants.StringConstants;

public class PrefUtil implements StringConstants{

    private final String PREF_NAME = "MyPreferences";
    // Shared Preferences
    SharedPreferences mPref;
    // Editor for Shared preferences
    SharedPreferences.Editor mEditor;
    // Context
    Context mContext;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public PrefUtil(Context context) {
        this.mContext = context;
        mPref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        mEditor = mPref.edit();
    }

    public void clearPreferences() {
        // Removes every key in this file, including account, flags and error data; keys in the
        // default shared preferences are left untouched.
        mEditor.clear();
        mEditor.commit();
    }

    public String getBackupAccountName() {
        return mPref.getString("backup_account_username", "");
    }

    public void setBackupAccountName(String userName) {
        mEditor.putString("backup_account_username", userName).commit();
    }

    public String getBackupAccountUserId() {
        return mPref.getString("backup_account_user_id", "");
    }

    public void setBackupAccountUserId(String id) {
        mEditor.putString("backup_account_user_id", id).commit();
    }

    public String getBackupUserName() {
        return mPref.getString("backup_username", "");
    }

    public void setBackupUserName(String username) {
        mEditor.putString("backup_username", username).commit();
    }

    public boolean getCloudBackupFlag() {
        return mPref.getBoolean("cloud_backuped_db", false);
    }

    public void setCloudBackupFlag(boolean value) {
        mEditor.putBoolean("cloud_backuped_db", value).commit();
    }

    public boolean getCloudRestoreFlag() {
        return mPref.getBoolean("cloud_restored_db", false);
    }

    public void setCloudRestoreFlag(boolean value) {
        mEditor.putBoolean("cloud_restored_db", value).commit();
    }

    public boolean getLocalBackupFlag() {
        return mPref.getBoolean("local_backuped_db", false);
    }

    public void setLocalBackupFlag(boolean value) {
        mEditor.putBoolean("local_backuped_db", value).commit();
    }

    public boolean getLocalRestoreFlag() {
        return mPref.getBoolean("local_restored_db", false);
    }

    public void setLocalRestoreFlag(boolean value) {
        mEditor.putBoolean("local_restored_db", value).commit();
    }

    public long getBackupFileDate() {
        return mPref.getLong("backup_file_date", 0);
    }

    public void setBackupFileDate(long value) {
        mEditor.putLong("backup_file_date", value).commit();
    }

    public int getBackupRepeatCount() {
        return mPref.getInt("backup_repeat_count", 0);
    }

    public void setBackupRepeatCount(int value) {
        mEditor.putInt("backup_repeat_count", value).commit();
    }

    public String getBackupError() {
        return mPref.getString("backup_error", "");
    }

    public void setBackupError(String value) {
        mEditor.putString("backup_error", value).commit();
    }

    public long getBackupErrorTime() {
        return mPref.getLong("backup_error_time", 0);
    }

    public void setBackupErrorTime(long value) {
        mEditor.putLong("backup_error_time", value).commit();
    }

    public int getNewBackupFeature() {
        // Returns 0 when never set; NewBackupFeatureUtil stores 2 on installs with no whatsnew
        // code and treats 1 or 2 as already handled, so any other value lets its dialog show.
        return mPref.getInt("new_backup_feature", 0);
    }

    public void setNewBackupFeature(int value) {
        mEditor.putInt("new_backup_feature", value).commit();
    }
}
