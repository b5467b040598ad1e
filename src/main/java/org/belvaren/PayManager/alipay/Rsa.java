/*
 * Signs order strings with the merchant's private key and verifies Alipay's signatures with its
 * public key, both as SHA1withRSA over the UTF-8 bytes.
 */
package org.belvaren.PayManager.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withRSA signatures, keys and signatures in base64.
 */
public class Rsa {
	private static final String ALGORITHM = "SHA1withRSA";

	/**
	 * @return the signature, or null when the key is no PKCS#8 RSA private key
	 */
	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			// The key string is base64 of the PKCS#8 bytes; a malformed string throws, and sign
			// returns null.
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			BaseHelper.log("Rsa", "can't sign: " + e);
			return null;
		}
	}

	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// Any failure, from a bad key to bad base64, returns false instead of throwing.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			BaseHelper.log("Rsa", "can't check: " + e);
			return false;
		}
	}
}
