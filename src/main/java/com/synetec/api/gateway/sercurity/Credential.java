/*
 * Abstract source of the app id, access key and access secret that the signers read, through
 * package-private accessors.
 */
package com.synetec.api.gateway.sercurity;

public abstract class Credential {
      abstract String getAppId();
      abstract String getAccessKey();
      abstract String getAccessSecret();
}
