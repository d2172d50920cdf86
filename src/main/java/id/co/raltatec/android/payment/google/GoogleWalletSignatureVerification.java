package id.co.raltatec.android.payment.google;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import id.co.raltatec.android.common.NLog;

/**
 * Checks that purchase data was signed by Google Play with the app's licence key.
 */
public class GoogleWalletSignatureVerification {
	private static final String KTag = "GoogleWalletSignatureVerification";
	private static final String KKeyFactoryAlgorithm = "RSA";
	private static final String KSignatureAlgorithm = "SHA1withRSA";

	/**
	 * @param aBase64PublicKey	the licence key: a base64 X.509 RSA public key
	 * @param aSignedData		the purchase JSON as Play returned it
	 * @param aSignature		the base64 signature Play made over aSignedData
	 * @return true only if the signature is valid for the data under that key
	 */
	public static boolean verify(String aBase64PublicKey, String aSignedData, String aSignature) {
		if (TextUtils.isEmpty(aBase64PublicKey) || TextUtils.isEmpty(aSignedData) || TextUtils.isEmpty(aSignature)) {
			NLog.e(KTag, "Purchase verification failed: missing data.");
			return false;
		}

		try {
			byte[] decodedKey = Base64.decode(aBase64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KKeyFactoryAlgorithm).generatePublic(new X509EncodedKeySpec(decodedKey));

			Signature sig = Signature.getInstance(KSignatureAlgorithm);
			sig.initVerify(key);
			sig.update(aSignedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(aSignature, Base64.DEFAULT))) {
				NLog.e(KTag, "Signature verification failed.");
				return false;
			}
			return true;
		}
		catch (Exception e) {
			NLog.e(KTag, "Signature verification error: " + e);
			return false;
		}
	}
}
