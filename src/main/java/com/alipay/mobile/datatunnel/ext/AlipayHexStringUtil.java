package com.alipay.mobile.datatunnel.ext;

/**
 * Hex text of digests, compared with the md5 the server sends.
 */
public class AlipayHexStringUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign bits of a negative byte, so 0xA5 gives "a5"
			// instead of a negative array index.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
