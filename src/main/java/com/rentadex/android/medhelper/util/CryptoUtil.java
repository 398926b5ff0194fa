/*
 * Encrypts and decrypts whole files with AES, streaming them through a Cipher in 2048-byte chunks.
 * The key comes from getKey, which hashes a fixed salt plus the password, so decryptFile can
 * restore a file only with the same password string that encryptFile used. Both methods report
 * failure by returning false instead of throwing, and a partial output file may remain.
 */
package com.rentadex.android.medhelper.util;

import com.rentadex.android.medhelper.D;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
	private static final String TAG = "CryptoUtil";
	private static final String CIPHER_ALGORITHM = "AES";
	private static final String KEY_DERIVATION_ALGORITHM = "SHA1";
	private static final int KEY_LENGTH = 16;
	private static final int BUFFER_SIZE = 2048;
	public static final String FILE_EXTENSION = ".crypt";
	/**
	 * Prepended to the password before hashing; changing it stops every previously encrypted file
	 * from decrypting.
	 */
	private static final String SALT = "fn58";

	public static boolean encryptFile(String inputFile, String outputFile, String password)
	{
		D.logD(TAG, "Encrypting:" + inputFile);
		boolean result = true;
		CipherOutputStream cos = null;

		try
		{
			SecretKeySpec key = getKey(SALT, password);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			FileInputStream inStream = new FileInputStream(inputFile);
			FileOutputStream outStream = new FileOutputStream(outputFile);
			cos = new CipherOutputStream(outStream, cipher);

			byte[] buffer = new byte[BUFFER_SIZE];
			int length = 0;

			while((length = inStream.read(buffer)) != -1)
			{
				cos.write(buffer, 0, length);
			}

			cos.flush();
			// Closing the CipherOutputStream finishes the cipher and writes its final block;
			// without the close the output would be cut short.
			cos.close();
			inStream.close();

		}
		catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException e)
		{
			// UnsupportedEncodingException from getKey is a subclass of IOException, so it is
			// caught here too.
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean decryptFile(String inputFile, String outputFile, String password)
	{
		D.logD(TAG, "Decrypting:" + inputFile);
		boolean result = true;
		CipherInputStream cis = null;

		try
		{
			SecretKeySpec key = getKey(SALT, password);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);

			FileInputStream inStream = new FileInputStream(inputFile);
			FileOutputStream outStream = new FileOutputStream(outputFile);
			cis = new CipherInputStream(inStream, cipher);

			byte[] buffer = new byte[BUFFER_SIZE];
			int length = 0;

			while((length = cis.read(buffer)) != -1)
			{
				// The bytes read through the CipherInputStream are already decrypted and are
				// written out as plain data.
				outStream.write(buffer, 0, length);
			}

			outStream.flush();
			outStream.close();
			cis.close();
		}
		catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException e)
		{
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	private static SecretKeySpec getKey(String salt, String password) throws UnsupportedEncodingException,
	        NoSuchAlgorithmException
	{
		// The password is appended to the salt, so the same password always yields the same key.
		String key = salt + password;
		byte[] keyBuffer = key.getBytes("UTF-8");
		// SHA-1 produces 20 bytes; copyOf keeps the first 16, giving a 128-bit AES key.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance(KEY_DERIVATION_ALGORITHM).digest(keyBuffer), KEY_LENGTH);
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
		return skeySpec;
	}

}
