/*
 * Carries the gateway settings. A fresh object starts from the DEFAULT_CONFIG constants. Changes
 * go through newBuilder, which clones the object so the original stays as it was; setRemoteConfig
 * or setUseGateway then write onto the copy, and build hands it back. The clone is Object's
 * shallow copy, so a copy shares the useGatewayUrlList list with its source.
 */
package com.synetec.api.gateway.config;

import java.util.List;

/**
 * The gateway settings in force: the defaults of GatewayConstants.DEFAULT_CONFIG until a
 * RemoteConfig replaces them.
 */
public class GatewayConfig implements Cloneable {
    boolean useGateway = GatewayConstants.DEFAULT_CONFIG.DEFUALT_OPEN_GATEWAY;
    int maxRetryTime = GatewayConstants.DEFAULT_CONFIG.DEFUALT_MAX_RETRY_TIME;
    int connectTimeout = (int) GatewayConstants.DEFAULT_CONFIG.DEFUALT_CONNECT_TIMEOUT;
    int readTimout = (int) GatewayConstants.DEFAULT_CONFIG.DEFUALT_READ_TIMEOUT;
    int writeTimout = (int) GatewayConstants.DEFAULT_CONFIG.DEFUALT_WRITE_TIMEOUT;
    /**
     * No default: it stays 0 until a RemoteConfig sets it.
     */
    public int requestTimeout;
    long refreshInterval = GatewayConstants.DEFAULT_CONFIG.DEFUALT_GATEWAY_TIMEOUT;
    /**
     * Null until a RemoteConfig sets it; while null, GatewayUtils.isExcludeRequest keeps every URL
     * off the gateway.
     */
    List<RemoteConfig.GatewayUrl> useGatewayUrlList;

    public Builder newBuilder() {
        return new Builder(this);
    }

    public boolean isUseGateway() {
        return useGateway;
    }

    public int getMaxRetryTime() {
        return maxRetryTime;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimout() {
        return readTimout;
    }

    public int getWriteTimout() {
        return writeTimout;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public List<RemoteConfig.GatewayUrl> getUseGatewayUrlList() {
        return useGatewayUrlList;
    }

    public static class Builder {
        private final GatewayConfig config;

        Builder(GatewayConfig from) {
            try {
                config = (GatewayConfig) from.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen while the class implements Cloneable.
                throw new AssertionError(e);
            }
        }

        /**
         * Takes every field as the RemoteConfig has it, with no checks, so zeros and nulls are
         * copied too; the list is taken by reference.
         */
        public Builder setRemoteConfig(RemoteConfig remoteConfig) {
            config.useGateway = remoteConfig.useGateway;
            config.maxRetryTime = remoteConfig.maxRetryTime;
            config.connectTimeout = remoteConfig.connectTimeout;
            config.readTimout = remoteConfig.readTimout;
            config.writeTimout = remoteConfig.writeTimout;
            config.requestTimeout = remoteConfig.requestTimeout;
            config.refreshInterval = remoteConfig.refreshInterval;
            config.useGatewayUrlList = remoteConfig.useGatewayUrlList;
            return this;
        }

        public Builder setUseGateway(boolean useGateway) {
            config.useGateway = useGateway;
            return this;
        }

        /**
         * Returns the builder's one copy, not a new one, so setters called after build change the
         * config already handed out.
         */
        public GatewayConfig build() {
            return config;
        }
    }
}
