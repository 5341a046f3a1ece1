package com.synetec.api.gateway.dns;

import java.net.InetAddress;

public class DnsResult {
    public DnsResult(InetAddress mACNAddress, boolean mIsIpConnect) {
        this.mIAddress = mACNAddress;
        this.mIsIpConnect = mIsIpConnect;
    }
    public InetAddress mIAddress =null;
    public boolean mIsIpConnect = false;
}
