/*
 * Plain holder for remotely supplied gateway settings in public mutable fields: switches for the
 * gateway, gateway DNS, tracking and origin-host retry, a retry limit, timeouts, a refresh
 * interval and a list of URL prefixes. The annotation fixes the JSON key for the list, and
 * toString renders every field, including each GatewayUrl, on one line.
 */
package com.synetec.api.gateway.config;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class RemoteConfig {
    public boolean useGateway;

    public boolean activateGatewayDns;

    public boolean activateTracking;

    public boolean retryWithOriginHost;

    public int maxRetryTime;

    public int ttlMin;

    public int connectTimeout;

    public int readTimout;

    public int writeTimout;

    public int requestTimeout;

    /**
     * If this field is never set it stays null, and the string concatenation in toString prints it
     * as null without throwing.
     */
    @TserializedName(name = "useGatewayUrlList")
    public List<GatewayUrl> useGatewayUrlList;

    public long refreshInterval;

    /**
     * Pairs a URL prefix with a flag saying whether requests under it are idempotent.
     */
    public static class GatewayUrl {
        public String urlPrefix;
        public boolean idempotent;

        @Override
        public String toString() {
            return "GatewayUrl{" +
                    "urlPrefix='" + urlPrefix + '\'' +
                    ", idempotent=" + idempotent +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RemoteConfig{" +
                "useGateway=" + useGateway +
                ", activateGatewayDns=" + activateGatewayDns +
                ", activateTracking=" + activateTracking +
                ", retryWithOriginHost=" + retryWithOriginHost +
                ", maxRetryTime=" + maxRetryTime +
                ", ttlMin=" + ttlMin +
                ", connectTimeout=" + connectTimeout +
                ", readTimout=" + readTimout +
                ", writeTimout=" + writeTimout +
                ", requestTimeout=" + requestTimeout +
                ", useGatewayUrlList=" + useGatewayUrlList +
                ", refreshInterval=" + refreshInterval +
                '}';
    }
}
