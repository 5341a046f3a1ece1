/*
 * Carries routing choices for one outgoing request: the target host, whether to use the gateway's
 * DNS, whether to use the origin host, and retry settings. Fields are public and also have
 * accessors, so both routes read and change the same state.
 */
package com.synetec.api.gateway.request;

public class RequestInfo {
    public String host;
    public boolean useGatewayDns;
    public boolean requestNextNow;
    public boolean useOriginHost;
    public boolean isImmediateRetry;
    public long retryInterval;

    /**
     * Only the host and the two routing flags are set here. requestNextNow and isImmediateRetry
     * start false and retryInterval starts at 0 until a setter is called.
     */
    public RequestInfo(String host,boolean useGatewayDns,boolean useOriginHost){
        this.host = host;
        this.useGatewayDns = useGatewayDns;
        this.useOriginHost = useOriginHost;
    }

    public boolean isImmediateRetry() {
        return isImmediateRetry;
    }

    public void setImmediateRetry(boolean immediateRetry) {
        isImmediateRetry = immediateRetry;
    }

    public boolean isUseOriginHost() {
        return useOriginHost;
    }

    public void setUseOriginHost(boolean useOriginHost) {
        this.useOriginHost = useOriginHost;
    }

    public boolean isRequestNextNow() {
        return requestNextNow;
    }

    public void setRequestNextNow(boolean requestNextNow) {
        this.requestNextNow = requestNextNow;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isUseGatewayDns() {
        return useGatewayDns;
    }

    public void setUseGatewayDns(boolean useGatewayDns) {
        this.useGatewayDns = useGatewayDns;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }
}
