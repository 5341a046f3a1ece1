/*
 * Turns a RequestAnalyticsData into a Bundle and submits it as an analytics event. One event
 * covers a whole gateway request and another covers a single sub-attempt; both share the request
 * id and carry the build's SDK version.
 */
package com.synetec.api.gateway.analytics;

import android.os.Bundle;

import com.synetec.api.gateway.BuildConfig;
import com.synetec.api.gateway.request.RequestAnalyticsData;
import com.synetec.api.gateway.utils.GatewayUtils;
import com.transsion.athenacust.AthenaCust;

public class Tracker {

    /**
     * Reports the outcome of a whole request: its size, original URL, retry count, whether the
     * gateway was used, and the response code.
     */
    public static void recordConnectResult(RequestAnalyticsData data){
        Bundle mData = new Bundle();
        mData.putString("id",data.getRequestId());
        mData.putString("sdk_version", "");
        mData.putString("result",data.getResult());
        mData.putLong("request_size",data.getRequestSize());
        mData.putString("origin_url",data.getOriginUrl());
        mData.putInt("retry_time",data.getRetryTime());
        mData.putBoolean("use_gateway",data.isGateway());
        mData.putInt("response_code",data.getResponseCode());
        mData.putString("sdk_version", BuildConfig.SDK_VERSION);
        try {
            // Duration is measured up to the moment of this call, so the method must run right
            // when the request ends; a late call inflates the value.
            mData.putLong("duration", System.currentTimeMillis() - data.getRequestStartTime());
        }catch (Exception ex){
            GatewayUtils.L.e(ex);
        }
        final AthenaCust athena = new AthenaCust("gw_con_result", 5778);
        athena.trackCommon(mData, null).submit();
    }

    /**
     * Reports one sub-attempt. It is linked to its parent by the shared id and told apart by
     * sub_id, and its duration runs from the sub-attempt's own start time.
     */
    public static void recordDetailResult(RequestAnalyticsData data){
        Bundle mData = new Bundle();
        mData.putString("sub_id", data.getRequestSubId());
        mData.putBoolean("is_ipconnect", data.isIpConnect());
        mData.putString("id", data.getRequestId());
        mData.putString("sdk_version", BuildConfig.SDK_VERSION);
        mData.putString("result", data.getResult());
        try {
            mData.putLong("duration", System.currentTimeMillis() - data.getSubRequestStartTime());
        }catch (Exception ex){
            GatewayUtils.L.e(ex);
        }
        final AthenaCust athena = new AthenaCust("gw_con_detail_result", 5778);
        athena.trackCommon(mData, null).submit();
    }
}
