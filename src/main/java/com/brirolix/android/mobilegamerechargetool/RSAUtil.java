/*
 * Encrypts a string with the RSA public key read from a Base64-encoded X.509 certificate, using
 * PKCS#1 v1.5 padding, and returns the ciphertext as one line of Base64; any exception leaves the
 * result empty.
 */
package com.brirolix.android.mobilegamerechargetool;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import biz.source_code.base64Coder.Base64Coder;

public class RSAUtil {

	public static String rsaGetPublicKey(String publicKey, String line) {
		String enValue = "";
		try {
			// 得到公钥
			String con = publicKey;
			byte[] ber = Base64Coder.decodeLines(con);
			ByteArrayInputStream binl = new ByteArrayInputStream(ber);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate cert = cf.generateCertificate(binl);
			PublicKey key = cert.getPublicKey();
			// RSA加密
			byte str1[] = line.getBytes();
			Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			cp.init(Cipher.ENCRYPT_MODE, key);
			byte[] str2 = cp.doFinal(str1);
			enValue = Base64Coder.encodeLines(str2);
			enValue = enValue.replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enValue;

	}
}
