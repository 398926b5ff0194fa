/*
 * Keeps agreement files in the app's private files directory. It builds their local path, fetches
 * them from cloud storage into it, copies bundled raw resources into it, and reports the stored
 * copy's length and modification time. Every method routes through getFilePath, so all of them
 * share one location keyed by filename.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.os.Environment;

import com.rentadex.android.medhelper.firebaseservice.FirebaseService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AgreementFileUtil {
	public static String getFilePath(Context context, String filename) {
		// The path is built by plain string concatenation, e.g. data directory /data, package p
		// and filename a.txt give /data/data/p/files/a.txt.
		String dataPath = Environment.getDataDirectory()+ "/data/" + context.getPackageName();
		String filesPath = dataPath + "/files/";
		String filePath = filesPath + filename;
		return filePath;
	}

	public static void downloadAgreementFile(Context context, String cloudDirPath, String filename, String userId) {
		// The cloud object is cloudDirPath/filename and it is written to the local path with the
		// same filename, so getLastModifiedTime and getFileLength can inspect it afterwards.
		FirebaseService.downloadFile(context, cloudDirPath + "/" + filename, getFilePath(context, filename), userId, false);
	}

	public static long getLastModifiedTime(Context context, String filename) {
		long lastmodified = 0;
		String filepath = getFilePath(context, filename);
		File file = new File(filepath);
		// A missing file yields 0, which is also what File.lastModified returns when it cannot
		// read the time, so callers cannot tell these cases apart.
		if(file.exists()) {
			lastmodified = file.lastModified();
		}
		return lastmodified;
	}

	public static long getFileLength(Context context, String filename) {
		long filelength = 0;
		String filepath = getFilePath(context, filename);
		File file = new File(filepath);
		// Missing and empty files both report 0.
		if(file.exists()) {
			filelength = file.length();
		}
		return filelength;
	}

	public static boolean saveFromRaw(Context context, int rawID, String filename) {
		String filePath = getFilePath(context, filename);
		File outfile = new File(filePath);

		try {
			// Parent directories and the target file are created before the raw resource is copied
			// over it.
			if(!outfile.getParentFile().exists()) {
				outfile.getParentFile().mkdirs();
			}
			if(!outfile.exists()) {
				outfile.createNewFile();
			}

			// FileUtil.writeStream copies the resource to the same path; the method returns false
			// only when an IOException is thrown.
			InputStream ins = context.getResources().openRawResource(rawID);
			FileUtil.writeStream(ins, filePath);
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
