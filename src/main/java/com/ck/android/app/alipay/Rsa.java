package com.ck.android.app.alipay;

import com.ck.android.app.tools.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of Alipay order info.
 */
public class Rsa {

	/**
	 * Signs content (UTF-8) with SHA1withRSA under the Base64 PKCS#8 private
	 * key and returns the signature in Base64, or null when the key or the
	 * signing fails.
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key must be Base64 of a PKCS#8 encoding. Any other form fails here, and sign
			// returns null.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			// The content is read as UTF-8 so that the signature does not depend on the platform
			// charset.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
