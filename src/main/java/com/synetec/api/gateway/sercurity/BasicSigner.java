/*
 * Computes a Base64-encoded HMAC of a string, keyed with the credential's access secret.
 */
package com.synetec.api.gateway.sercurity;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BasicSigner extends Signer {

    private final Credential credential;

    public BasicSigner(Credential credential) {
        this.credential = credential;
    }

    /**
     * The secret is Base64-decoded into the raw key bytes. The enum constant's name serves as both
     * the Mac algorithm and the key algorithm, and the content is hashed as UTF-8. Any exception,
     * such as a secret that isn't valid Base64, prints a stack trace and returns an empty string.
     */
    @Override
    public String sign(SignAlgorithm algo, String content) {
        try {
            Mac hmac = Mac.getInstance(algo.name());
            hmac.init(new SecretKeySpec(Base64.decode(credential.getAccessSecret(),Base64.NO_WRAP), algo.name()));
            byte[] hmacResult = hmac.doFinal(content.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(hmacResult,Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
