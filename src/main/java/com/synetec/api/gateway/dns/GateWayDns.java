package com.synetec.api.gateway.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The Dns for an app's OkHttpClient. NetWorkInterceptor sets the flag before each attempt: while it
 * is set, hosts resolve to the IPs that HostStore holds for them, else to the system's answer.
 */
public class GateWayDns implements Dns {

    private static final GateWayDns INSTANCE = new GateWayDns();

    private volatile boolean mIsUseGatewayDns;

    private GateWayDns() {
    }

    public static GateWayDns getInstance() {
        return INSTANCE;
    }

    public void setIsUseGatewayDns(boolean isUseGatewayDns) {
        mIsUseGatewayDns = isUseGatewayDns;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (mIsUseGatewayDns) {
            List<InetAddress> cacheIps = DnsManager.dispatchCacheIp(hostname);
            if (!cacheIps.isEmpty()) {
                return cacheIps;
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
