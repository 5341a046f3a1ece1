/*
 * Keeps one host name and its IPInfo entries, each unique by IP text. Adds and lookups lock on
 * HostInfo.class, one lock shared by every instance, so a check followed by an add cannot insert
 * the same IP twice. success and fail find the entry by IP and pass the outcome to it, ignoring
 * unknown addresses.
 */
package com.synetec.api.gateway.dns;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostInfo {
    private String host;
    //使用带锁的集合
    CopyOnWriteArrayList<IPInfo> ipInfoList = new CopyOnWriteArrayList<>();

    public HostInfo(String host) {
        this.host = host;
    }

    /**
     * Each source entry is rebuilt as a new IPInfo, so the two lists hold different entry objects.
     */
    public HostInfo(HostInfo hostInfo) {
        //注意拷贝内容的时候，是否应该使用深拷贝
        this.host = hostInfo.host;
        for (IPInfo ipInfo : hostInfo.ipInfoList) {
            ipInfoList.add(new IPInfo(ipInfo));
        }
    }

    public void addIp(final InetSocketAddress addresses) {
        //增加关于锁定对象的判断条件
        //如果正在锁定，其他线程进入锁定等待状态
        synchronized (HostInfo.class) {
            boolean bFind = false;
            for (IPInfo ipInfo : ipInfoList) {
                if (ipInfo.getIp().equals(addresses.getAddress().getHostAddress())) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                String ipStr = addresses.getAddress().getHostAddress();
                if(ipStr != null){
                    if(ipStr.replaceAll("\\d", "").length() == 3){
                        ipInfoList.add(new IPInfo(addresses.getAddress().getHostAddress(), addresses.getPort()));
                    }
                }
            }
        }
    }

    public void addIpList(final List<InetSocketAddress> addresses) {
        //增加关于锁定对象的判断条件
        //如果正在锁定，其他线程进入锁定等待状态
        synchronized (HostInfo.class) {
            for (InetSocketAddress address : addresses) {
                // Each new IP is added before the next address is checked, so a repeat inside the
                // input list is stored once.
                boolean bFind = false;
                for (IPInfo ipInfo : ipInfoList) {
                    if (ipInfo.getIp().equals(address.getAddress().getHostAddress())) {
                        bFind = true;
                        break;
                    }
                }
                if (!bFind) {
                    String ipStr = address.getAddress().getHostAddress();
                    if(ipStr != null){
                        if(ipStr.replaceAll("\\d", "").length() == 3){
                            ipInfoList.add(new IPInfo(address.getAddress().getHostAddress(), address.getPort()));
                        }
                    }
                }
            }
        }
    }

    public void addIpInfo(String address, int port) {
        synchronized (HostInfo.class) {
            IPInfo ipInfoFind = findIPInfo(address);
            // Unlike addIp there is no IPv4 filter here, and an existing entry keeps its original
            // port.
            if (ipInfoFind == null) {
                ipInfoFind = new IPInfo(address, port);
                ipInfoList.add(ipInfoFind);
            }
        }
    }

    public void success(String address) {
        IPInfo ipInfo = findIPInfo(address);
        if (ipInfo != null) {
            ipInfo.success();
        }
    }

    public void fail(String address) {
        IPInfo ipInfo = findIPInfo(address);
        if (ipInfo != null) {
            ipInfo.fail();
        }
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this HostInfo.
     */
    public CopyOnWriteArrayList<IPInfo> getIpInfoList() {
        return ipInfoList;
    }

    /**
     * Returns the first entry whose IP text equals address exactly, or null when none matches.
     */
    public IPInfo findIPInfo(String address) {
        synchronized (HostInfo.class) {
            for (IPInfo ipInfo : ipInfoList) {
                if (ipInfo.getIp().equals(address)) {
                    return ipInfo;
                }
            }
        }
        return null;
    }
}
