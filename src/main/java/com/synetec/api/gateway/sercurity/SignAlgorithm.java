/*
 * Supported HMAC variants; each constant's name is passed straight to Mac.getInstance and is
 * matched exactly against the x-tr-signature-method header.
 */
package com.synetec.api.gateway.sercurity;

public enum SignAlgorithm {
    HmacSHA1,
    HmacSHA256,
}
