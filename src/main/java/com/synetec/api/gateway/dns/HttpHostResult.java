/*
 * Tson fills these fields from the report endpoint's JSON reply. HostStore.saveHostResult reads
 * domain, intervalHours and healthList from each data entry.
 */
package com.synetec.api.gateway.dns;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class HttpHostResult {
    public static class HttpHost {
        public String domain;
        public int intervalHours;
        public String gecCode;
        @TserializedName(name = "healthList")
        public List<String> healthList;
    }

    @TserializedName(name = "data") public List<HttpHost> data;
}
