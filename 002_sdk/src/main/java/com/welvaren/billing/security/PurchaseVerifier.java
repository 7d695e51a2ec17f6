/*
 * Verifies a purchase signature. The base64 X.509 key is decoded to an RSA public key, and the
 * base64 signature is checked over the UTF-8 bytes of the signed data with SHA1withRSA.
 */
package com.welvaren.billing.security;

import android.text.TextUtils;

import com.welvaren.utils.SsjjLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks a Google Play purchase: the purchase data must carry a valid SHA1withRSA signature of the
 * app's base64 (X.509) public key.
 */
public class PurchaseVerifier {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails at once, before any key or signature work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            SsjjLog.error("PurchaseVerifier", "purchase verification failed: missing data");
            return false;
        }
        // Bad base64, a malformed key or an unusable signature throws, which is logged and turned
        // into false, so callers always get a boolean.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            SsjjLog.error("PurchaseVerifier", "purchase verification failed: " + e.getMessage());
            return false;
        }
    }
}
