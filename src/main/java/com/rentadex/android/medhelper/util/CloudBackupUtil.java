/*
 * Runs the cloud backup and restore pipelines and restarts the app with flags set. backup dumps
 * the database, zips it, encrypts it with the backup account user id, then uploads it. restore
 * decrypts, unzips and restores the database, so both sides must use the same account user id. A
 * failing step throws a RuntimeException with a short message, and the remaining steps do not run.
 */
package com.rentadex.android.medhelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.db.DBDumpUtil;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.firebaseservice.FirebaseService;
import com.rentadex.android.medhelper.firebaseservice.FirebaseSignIn;
import com.rentadex.android.medhelper.firebaseservice.FirebaseStorageUtils;

import java.io.File;

public class CloudBackupUtil {

	public static void restartApp(Activity activity, boolean cloudBackupFlag, boolean cloudRestoreFlag) {
		PrefUtil prefs = new PrefUtil(activity);
		try {
			SDB.get().beginTransaction();
			// The flags are stored through PrefUtil before the activity is finished, Dashboard is
			// started and the process is ended with System.exit.
			prefs.setCloudBackupFlag(cloudBackupFlag);
			prefs.setCloudRestoreFlag(cloudRestoreFlag);
			activity.finish();
			activity.startActivity(new Intent(activity, Dashboard.class));
			System.exit(0);
		} finally {
			SDB.get().endTransaction();
		}
	}


	public static void backup(Context context, boolean overwriteflag) throws RuntimeException {
		PrefUtil prefs = new PrefUtil(context);
		boolean result;
		DBDumpUtil dbDumpUtil = new DBDumpUtil(context);
		// Both derived names sit beside the dump file: dump path d gives d.zip and d plus
		// CryptoUtil.FILE_EXTENSION.
		String zipFile = dbDumpUtil.mDumpPath + ".zip";
		String encryptFile = dbDumpUtil.mDumpPath + CryptoUtil.FILE_EXTENSION;
		String userbackupdir = FirebaseStorageUtils.getUserBackupDir(context, FirebaseSignIn.getFirebaseUser()); //directory for user on cloud
		String accountUserId = prefs.getBackupAccountUserId();
		String accountName = prefs.getBackupAccountName();

		result = dbDumpUtil.createDump();
		if(!result){
			throw new RuntimeException("Dump creation failed");
		}

		// The archive holds the dump and its property file.
		result = ZipUtil.zip(new String[] {dbDumpUtil.mDumpPath, dbDumpUtil.mDumpPropertyPath}, zipFile);
		if(!result){
			throw new RuntimeException("Compression failed");
		}

		// This is checked before encrypting because the account user id is the encryption
		// password.
		if(accountUserId.isEmpty() || !FirebaseSignIn.isSignedIn()) {
			throw new RuntimeException("Authentication failed");
		}

		result = CryptoUtil.encryptFile(zipFile, encryptFile, accountUserId);

		if(!result) {
			throw new RuntimeException("Encryption failed");
		}

		// The network is checked only after the encrypted file exists locally, so that file stays
		// in place when this throws.
		if (!NetUtil.isAvailableNet(context)) {
			throw new RuntimeException("Network not available");
		}

		//Upload log file if available
		String userDebugLogDir = FirebaseStorageUtils.getUserDebugLogDir(context,FirebaseSignIn.getFirebaseUser());
		File debugLogFile = D.logFile();
		D.D("Logfile Path = " + debugLogFile.getAbsolutePath());
		// The debug log goes up first and only when it exists; if it is absent, the backup still
		// goes ahead.
		if(debugLogFile.exists()){
			D.D("Logfile exists, uploading file");
			FirebaseService.uploadFile(context, debugLogFile.getPath(), userDebugLogDir, accountName, overwriteflag);
		}else{
			D.D("Logfile does not exist, no log file to upload");
		}

		// Both uploads pass accountName and overwriteflag through unchanged.
		FirebaseService.uploadFile(context, encryptFile, userbackupdir, accountName, overwriteflag);
	}

	public static void restore(Context context) throws RuntimeException
	{
		PrefUtil prefs = new PrefUtil(context);
		DBDumpUtil dbDumpUtil = new DBDumpUtil(context);
		String zipFile = dbDumpUtil.mDumpPath + ".zip";
		String backupFile = dbDumpUtil.mDumpPath + CryptoUtil.FILE_EXTENSION;
		String accountUserId = prefs.getBackupAccountUserId();
		boolean result;

		// The encrypted backup must already be on local storage at the dump-derived path; this
		// method does not fetch it.
		if(new File(backupFile).exists()==false) {
			throw new RuntimeException("No backup stored for this user");
		}

		if(accountUserId.isEmpty() || !FirebaseSignIn.isSignedIn()) {
			throw new RuntimeException("Authentication failed");
		}

		result = CryptoUtil.decryptFile(backupFile, zipFile, accountUserId);
		if(!result) {
			throw new RuntimeException("Decryption failed");
		}

		// The archive is extracted into the directory that holds the zip, which is the directory
		// of mDumpPath since the zip path is derived from it. A status of 0 counts as failure.
		int status = ZipUtil.unzip(zipFile, new File(zipFile).getParent());

		if(status == 0) {
			throw new RuntimeException("Decompression failed");
		}

		result = dbDumpUtil.restoreFromDump();

		if(!result) {
			throw new RuntimeException("Restoring from dump failed");
		}
	}
} // class CloudBackupUtil
