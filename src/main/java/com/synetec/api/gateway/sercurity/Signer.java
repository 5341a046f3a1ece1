/*
 * Abstract signing step that turns an algorithm and a content string into a signature string;
 * BasicSigner implements it with HMAC.
 */
package com.synetec.api.gateway.sercurity;

public abstract class Signer {
     abstract String sign(SignAlgorithm algo, String content);
}
