/*
 * Reads text files and raw resources into UTF-8 strings, copies streams into files, and opens
 * writers and shareable content Uris by path. Both readers share readStream, and copyFile
 * delegates to writeStream. Read failures come back as an empty string rather than an exception.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * File helpers for the agreement, backups and reports.
 */
public class FileUtil {

    /**
     * The Uri's text is parsed as a java.net.URI and made into a File, so it must be a file Uri;
     * bad syntax throws URISyntaxException, but a failed read returns an empty string.
     */
    public static String loadfile(Context context, Uri uri) throws URISyntaxException {
        try {
            InputStream in = new FileInputStream(new File(new java.net.URI(uri.toString())));
            try {
                return readStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The input stream is opened and closed here, while writeStream owns only the output file.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            writeStream(in, dst.getPath());
        } finally {
            in.close();
        }
    }

    /**
     * Copies the stream into the file, overwriting it. The caller closes the stream.
     */
    public static void writeStream(InputStream in, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[2048];
            int length;
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
        }
    }

    public static String readRawTextFile(Context context, int resId) {
        try {
            InputStream in = context.getResources().openRawResource(resId);
            try {
                return readStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An unreadable resource gives an empty string, as loadfile does.
            return "";
        }
    }

    /**
     * Returns null when the file cannot be opened for writing.
     */
    public static BufferedWriter getStream(String dir, String name) {
        try {
            // dir and name are joined with no separator, so dir must end with one.
            return new BufferedWriter(new FileWriter(dir + name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A content Uri through the app's FileProvider, so the file can be handed to another app.
     */
    public static Uri getUri(Context context, String fullPath) {
        // The authority is the package name plus ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fullPath));
    }

    public static boolean isExternalWriteable() {
        // Only the read-write mounted state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        // All bytes are gathered before one decode, so a multi-byte character split across two
        // buffers still decodes whole.
        return out.toString("UTF-8");
    }
}
