/*
 * Holds an app id, access key and Base64 access secret fixed at construction and gives them
 * through Credential's package-level getters; nothing is checked, so null or empty values pass
 * through as given.
 */
package com.synetec.api.gateway.sercurity;

/**
 * The app id, key and Base64 secret that HttpSigner.doSign signs with.
 */
public class DefaultCredential extends Credential {
    private final String appId;
    private final String accessKey;
    private final String accessSecret;

    public DefaultCredential(String appId, String accessKey, String accessSecret) {
        this.appId = appId;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }

    @Override
    String getAppId() {
        return appId;
    }

    @Override
    String getAccessKey() {
        return accessKey;
    }

    @Override
    String getAccessSecret() {
        return accessSecret;
    }
}
