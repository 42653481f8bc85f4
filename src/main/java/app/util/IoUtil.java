/*
 * Provides helpers that close a Closeable by logging an IOException instead of throwing it, and
 * that read a whole InputStream into a string.
 */
package app.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e("IOUtil", e.getMessage(), e);
			}
		}
	}

	public static String readString(InputStream input) {
		return readStringWithCharset(input, "UTF-8");
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1. Only the memory buffer is closed, so the
	 * caller still owns input. An IOException, including an unknown charset name, is logged and
	 * returns "".
	 */
	public static String readStringWithCharset(InputStream input, String charset) {
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		int n = 0;
		try {
			while (-1 != (n = input.read(bytes))) {
				output.write(bytes, 0, n);
			}

			return output.toString(charset);
		} catch (IOException e) {
			Log.e("IOUtil", e.getMessage(), e);
		} finally {
			IoUtil.closeQuietly(output);
		}

		return "";
	}
}
