/*
 * Packs a list of files into a flat zip archive and extracts an archive into a directory, using
 * java.util.zip streams and a 2048-byte copy buffer. zip reports success as a boolean and unzip as
 * a count of extracted entries. Both print the stack trace of an IOException and return a failure
 * result instead of throwing.
 */
package com.rentadex.android.medhelper.util;

import com.rentadex.android.medhelper.D;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = ZipUtil.class.getSimpleName();
    private static final int BUFFER_SIZE = 2048;  //2K at a time
    public static final String FILE_EXTENSION = ".zip";



    public static boolean zip(String[] _files, String zipFileName) {
        try {
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(dest);
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < _files.length; i++) {
                D.logD(TAG, "Zipping:" + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                // Only the part after the last "/" becomes the entry name, so directory structure
                // is dropped. Two inputs with the same file name produce a duplicate entry, which
                // putNextEntry rejects with a ZipException, and the method returns false.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = fi.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                fi.close();
            }
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    // Returns the number of extracted entries, or -1 on error
    public static int unzip(String zipFileString, String outPathString) {
        D.logD(TAG, "Unzipping:" + zipFileString + " to:" + outPathString);

        int fileCount = -1;

        try {
            FileInputStream fileIn = new FileInputStream(zipFileString);
            ZipInputStream zipIn = new ZipInputStream(fileIn);
            ZipEntry entry = null;
            // The canonical output path plus a trailing separator is the prefix that every
            // extracted entry's canonical path must start with; the separator stops a sibling such
            // as "out2" from matching "out".
            String outPathCanonical = new File(outPathString).getCanonicalPath() + File.separator;

            fileCount = 0;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                String uncompressedFileString = outPathString + "/" + entryName;
                D.logD(TAG, "Unzipping entry:" + entry.getName() + " to:" + uncompressedFileString);

                // skip entries that would land outside the target directory
                if (!new File(uncompressedFileString).getCanonicalPath().startsWith(outPathCanonical)) {
                    // Skipped entries are not counted in fileCount.
                    continue;
                }

                // directory handling
                if (entry.isDirectory()){
                    File uncompressedFile = new File(uncompressedFileString);
                    if (!uncompressedFile.isDirectory()){
                        uncompressedFile.mkdirs();
                    }
                } else {
                    // not directory, save file
                    new File(uncompressedFileString).getParentFile().mkdirs();
                    FileOutputStream fileOut = new FileOutputStream(uncompressedFileString);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read = 0;
                    try {
                        while ((read = zipIn.read(buffer)) != -1) {
                            fileOut.write(buffer, 0, read);
                        }
                        fileOut.flush();
                    } finally {
                        fileOut.close();
                    }
                    zipIn.closeEntry();
                }
                // increment file count
                fileCount++;
            }
            zipIn.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including one partway through, resets the result to -1 even though
            // earlier entries may already be written to disk.
            fileCount = -1;
        }
        return fileCount;
    }



}
