/*
 * Checks that GoogleWalletSignatureVerification.verify accepts a purchase JSON only with a Base64
 * SHA1withRSA signature from the private half of the Base64 licence key. It must reject changed
 * data, another key's signature, a malformed key or signature, an empty signature and a null key.
 */
package id.co.raltatec.android.payment.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class GoogleWalletSignatureVerificationTest {

    /**
     * Signs the UTF-8 bytes of aData with SHA1withRSA and returns them as Base64 without line
     * breaks, the form verify takes.
     */
    private static String sign(PrivateKey aKey, String aData) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(aKey);
        s.update(aData.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void verifyAcceptsOnlyPlaySignatureOfThatJsonUnderTheLicenceKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // Each run generates fresh key pairs, so the test depends on no fixed key material.
        gen.initialize(1024);
        KeyPair play = gen.generateKeyPair();
        KeyPair other = gen.generateKeyPair();
        // The licence key is the public key's X.509 encoding in unwrapped Base64.
        String key = Base64.encodeToString(play.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"developerPayload\":\"p\"}";
        String sig = sign(play.getPrivate(), json);

        assertTrue(GoogleWalletSignatureVerification.verify(key, json, sig));
        assertFalse(GoogleWalletSignatureVerification.verify(key, json.replace("gems_100", "gems_999"), sig));
        assertFalse(GoogleWalletSignatureVerification.verify(key, json, sign(other.getPrivate(), json)));
        // The remaining cases each break one input: a Base64 string that is not a key, a signature
        // that is not Base64, an empty signature and a null key. Each must give false rather than
        // throw.
        assertFalse(GoogleWalletSignatureVerification.verify("bm90IGEga2V5", json, sig));
        assertFalse(GoogleWalletSignatureVerification.verify(key, json, "%%%"));
        assertFalse(GoogleWalletSignatureVerification.verify(key, json, ""));
        assertFalse(GoogleWalletSignatureVerification.verify(null, json, sig));
    }
}
