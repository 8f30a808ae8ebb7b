package com.download.util;

import com.download.log.LogCatLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流工具类
 */
public class IOUtil {

	/**
	 * 转化
	 * 
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] InputStreamToByte(InputStream inStream)
			throws IOException {
		// Reads one byte per call, so an unbuffered stream is slow on large input.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = inStream.read()) != -1) {
			bytestream.write(ch);
		}
		byte data[] = bytestream.toByteArray();
		// The input stream is left open; the caller must close it.
		bytestream.close();
		return data;
	}

	/**
	 * 关闭流
	 * 
	 * @param cl
	 */
	public static void closeStream(Closeable cl) {
		if (cl != null) {
			try {
				cl.close();
			} catch (IOException e) {
				// A close failure is only logged, so callers can use this in finally blocks.
				LogCatLog.e("IOUtil", "" + e);
			}
		}
	}

	/**
	 * 流转化成字符串
	 * 
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder, with a line feed after it, and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			// A read error returns whatever was read so far instead of throwing.
			LogCatLog.e("IOUtil", e);
		} finally {
			try {
				// The stream is always closed here, even after a read error.
				is.close();
			} catch (IOException e) {
				LogCatLog.e("IOUtil", e);
			}
		}
		return sb.toString();
	}
}
