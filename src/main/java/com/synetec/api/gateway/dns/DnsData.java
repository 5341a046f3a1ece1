/*
 * Parsed shape of DNS data: a list of beans, each with a domain, a gecCode and two lists of ip and
 * score pairs, with annotations fixing the JSON key of each list.
 */
package com.synetec.api.gateway.dns;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class DnsData {

    @TserializedName(name = "data")
    public List<DnsBean> data;

    public static class DnsBean {

        public String domain;
        public String gecCode;
        @TserializedName(name = "recentDnsAnswer")
        public List<IpInfo> recentDnsAnswer;
        @TserializedName(name = "errors")
        public List<IpInfo> errors;
    }

    public static class IpInfo {

        public String ip;
        public double score;

    }
}
