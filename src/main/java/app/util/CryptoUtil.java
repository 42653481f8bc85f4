/*
 * decryptString Base64-decodes with Base64Codec, XORs every byte with one char constant and reads
 * the result as UTF-8. encryptString encrypts with AES under aesKey and Base64-encodes the
 * ciphertext. Malformed input or any failure yields null.
 */
package app.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	
	public static String aesKey = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";

	public static String decryptString(String dataStr) {
		byte[] data = Base64Codec.decode(dataStr);

		if(data == null) return null;

		// The loop runs from the last byte down to index 0. An empty array skips it and decodes to
		// "".
		int i = data.length - 1;

		// undo the single-byte XOR mask
		while (i >= 0) {
			data[i] ^= 'l';
			i--;
		}

		String res = null;
		try {
			res = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			;
		}

		return res;
	}

	public static String encryptString(String input) {
		try {
			// Both getBytes calls use the platform default charset. Any failure, such as a key
			// length AES rejects or a null input, is logged and returns null.
			byte[] encrypt = CryptoUtil.aesEncrypt(input.getBytes(), aesKey.getBytes());
			return Base64Codec.encode(encrypt);
		} catch (Exception e) {
			Log.e("EncryptUtil", e.getMessage(), e);
		}

		return null;
	}

	public static byte[] aesEncrypt(byte[] txt, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		// Naming only "AES" leaves the mode and padding to the provider's default.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);

		return cipher.doFinal(txt);
	}
}
