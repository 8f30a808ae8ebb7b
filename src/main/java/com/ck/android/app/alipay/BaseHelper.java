package com.ck.android.app.alipay;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Small helpers of the pay SDK: reading a reply and showing a wait dialog.
 */
public class BaseHelper {

	/**
	 * Reads the stream to its end as UTF-8 lines, each followed by "\n", and
	 * closes it.
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips the line ending, so each line gets "\n" back. A reply without a
				// final newline gains one.
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			// On a read error, what was read so far is returned instead of an exception.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even after an error, so the caller must not reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Shows a progress dialog and returns it so that the caller can dismiss it.
	 */
	public static ProgressDialog showProgress(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate,
				cancelable);
	}
}
