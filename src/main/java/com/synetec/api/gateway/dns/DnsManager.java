/*
 * Turns the stored IP list of a host into InetAddress objects. A static HostInfo caches the last
 * host fetched from HostStore. A call for the same host reuses it, while a different host or an
 * earlier null result triggers a new fetch and rescoring.
 */
package com.synetec.api.gateway.dns;

import com.synetec.api.gateway.config.GatewayConstants;
import com.synetec.api.gateway.utils.GatewayUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsManager {


    static HostInfo hostInfo = null;

    public static List<InetAddress> dispatchCacheIp(String host) {
        List<InetAddress> listInet = new ArrayList<>();

        if (hostInfo == null || !host.equals(hostInfo.getHost())) {
            hostInfo = HostStore.getInstance().cloneHostInfo(host);
            //获取成功后
            if (hostInfo != null) {
                //对整个IP进行打分
                for (IPInfo ipInfo : hostInfo.getIpInfoList()) {
                    if (ipInfo.isFromServer()) {
                        // Score is the round-check bit count over CHECK_BIT_COUNT, for example 16
                        // set bits give 16 / 64 = 0.25.
                        ipInfo.setScore(1.0 * ipInfo.getRoundCheck().bitCount() / GatewayConstants.CHECK_BIT_COUNT);
                    } else {
                        ipInfo.setScore(1.0 * ipInfo.getRoundCheck().bitCount() / GatewayConstants.CHECK_BIT_COUNT);
                    }
                }
            }
        }

        //在没有获取到数据的时候，直接返回空列表，使用默认的数据
        if (hostInfo != null) {
            if (hostInfo.getIpInfoList().size() == 0 ){
                return listInet;
            }
            for (IPInfo info : hostInfo.getIpInfoList()) {
                try {
                    //重组ip信息并放到池子里面
                    listInet.add(InetAddress.getByAddress(host, GatewayUtils.textToNumericFormatV4(info.getIp())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return listInet;
    }

}
