/*
 * Hashes a string with SHA-1 into a 40-character lower-case hex string.
 */
package com.rentadex.android.medhelper.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * The SHA-1 digest of the text's UTF-8 bytes, as lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The byte is formatted as unsigned, so -1 gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java must support SHA-1 and UTF-8, so these are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
