/*
 * Reads and writes single key/value pairs in a java.util.Properties text file at a given path,
 * creating the file and its parent folders on first write.
 */
package com.rentadex.android.medhelper.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyUtil {
    public static void storeProperty(String path, String key, String value, String comment) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        Properties prop = new Properties();
        // The existing entries are loaded and the input closed before the output stream is opened,
        // because opening it truncates the file and the other keys would be lost.
        FileInputStream fis = new FileInputStream(file);
        prop.load(fis);
        fis.close();
        FileOutputStream fos = new FileOutputStream(file);
        prop.setProperty(key, value);
        prop.store(fos, comment);
        fos.close();
    }

    public static String getProperty(String path, String key) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        Properties prop = new Properties();
        prop.load(fis);
        // Returns null when the key is absent; a missing file throws FileNotFoundException
        // instead.
        String value = prop.getProperty(key);
        fis.close();
        return value;
    }
}
