/*
 * Pairs an address with a flag, both set by the constructor and publicly writable.
 */
package com.synetec.api.gateway.dns;

import java.net.InetAddress;

public class DnsResult {
    public DnsResult(InetAddress address, boolean isIpConnect) {
        this.mIAddress = address;
        this.mIsIpConnect = isIpConnect;
    }
    public InetAddress mIAddress =null;
    public boolean mIsIpConnect = false;
}
