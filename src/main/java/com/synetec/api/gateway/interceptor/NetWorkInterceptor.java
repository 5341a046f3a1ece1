/*
 * Times and reports each HTTP call made through OkHttp, and for hosts the gateway accepts,
 * rewrites the request and retries it across a list of connection logics. intercept fills one
 * RequestAnalyticsData from the request, then either sends the request unchanged or hands it to
 * doGatewayJob. doGatewayJob walks the logics from GateWaySdk.getRetryLogic(), rebuilds each
 * attempt from the original request with changeRequestUrl, and sets the shared GateWayDns flag
 * before sending. Each gateway attempt is reported to Tracker as a detail result, and the overall
 * result is reported once, with recordResponse supplying the response code and size.
 */
package com.synetec.api.gateway.interceptor;

import android.text.TextUtils;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.analytics.Tracker;
import com.synetec.api.gateway.config.GatewayConfig;
import com.synetec.api.gateway.config.GatewayConfigManager;
import com.synetec.api.gateway.config.GatewayConstants;
import com.synetec.api.gateway.dns.GateWayDns;
import com.synetec.api.gateway.request.RequestAnalyticsData;
import com.synetec.api.gateway.request.RequestInfo;
import com.synetec.api.gateway.sercurity.HttpSigner;
import com.synetec.api.gateway.utils.GatewayUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class NetWorkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Used only in log lines here. Gateway timings are measured from the analytics object's
        // own start time instead.
        long startTime = System.currentTimeMillis();
        GatewayUtils.L.d(" request 开始时间：" + startTime);

        RequestAnalyticsData requestAnalyticsData = new RequestAnalyticsData();
        // Must run before the gateway check, because that check reads the host and URL this call
        // stores.
        recordRequest(chain.request(), requestAnalyticsData);

        // gateway not usable or request excluded
        if (!GatewayUtils.canUseGateWay(requestAnalyticsData.getHost())
                || GatewayUtils.isExcludeRequest(requestAnalyticsData.getOriginUrl())) {

            GatewayUtils.L.d(" 普通请求：" + startTime);
            requestAnalyticsData.setGateway(false);
            // The plain path makes exactly one attempt, so the retry count is reported as zero.
            requestAnalyticsData.setRetryTime(0);

            Response response;
            try {
                response = chain.proceed(chain.request());
            } catch (IOException e) {
                GatewayUtils.L.e(e);
                requestAnalyticsData.setResult(e.toString());
                Tracker.recordConnectResult(requestAnalyticsData);
                GatewayUtils.L.d("普通请求失败 request 耗时：" + (System.currentTimeMillis() - startTime));
                throw e;
            }
            recordResponse(response, requestAnalyticsData);
            Tracker.recordConnectResult(requestAnalyticsData);
            GatewayUtils.L.d(" 普通请求成功 request 耗时：" + (System.currentTimeMillis() - startTime));
            return response;

        } else {//gateway job
            requestAnalyticsData.setGateway(true);
            return doGatewayJob(chain, requestAnalyticsData);
        }

    }

    /**
     * save request info
     *
     * @param request              request
     * @param requestAnalyticsData requestAnalyticsData
     */
    private void recordRequest(Request request, RequestAnalyticsData requestAnalyticsData) {
        // With no request or an empty URL, the analytics object is left unfilled, and the gateway
        // check then runs on a null host.
        if (request == null || TextUtils.isEmpty(request.url().toString())) {
            return;
        }
        requestAnalyticsData.setHost(request.url().host());
        requestAnalyticsData.setDomain(request.url().uri().getPath());
        requestAnalyticsData.setOriginUrl(request.url().toString());
        requestAnalyticsData.setOriginHost(request.url().host());

        RequestBody body = request.body();
        if (body == null) {
            requestAnalyticsData.setRequestSize(request.url().toString().getBytes().length);
            return;
        }

        long size;
        try {
            size = body.contentLength();
        } catch (IOException e) {
            size = 0;
            e.printStackTrace();
        }
        // contentLength() returns -1 when the length is unknown, and that case also falls back to
        // the URL length.
        if (size > 0) {
            requestAnalyticsData.setRequestSize(size);
        } else {
            requestAnalyticsData.setRequestSize(request.url().toString().getBytes().length);
        }
    }

    /**
     * change url of request
     *
     * @param chain    chain
     * @param oneLogic request logic
     * @param data     analytics data of the request
     * @return request with the switched host, or the original request
     */
    private Request changeRequestUrl(Chain chain, RequestInfo oneLogic, RequestAnalyticsData data) {
        // Every attempt starts from the chain's original request, so a retry never inherits the
        // host chosen by an earlier logic.
        Request original = chain.request();
        if (oneLogic == null || TextUtils.isEmpty(oneLogic.host)) {
            return original;
        }

        //通过request拿到原始httpUrl，然后通过HttpUrl.Builder内的host替换来达到切换域名的目的
        HttpUrl httpUrl = original.url().newBuilder()
                .host(oneLogic.host)
                .build();

        // When the logic asks for the origin host, this undoes the host swap above, and only the
        // other settings of the logic apply.
        if (oneLogic.isUseOriginHost()
                && !TextUtils.isEmpty(data.getOriginHost())) {
            httpUrl = httpUrl.newBuilder()
                    .host(data.getOriginHost())
                    .build();
        }
        // Written to the overall analytics data, so after retries it holds the flag of the last
        // logic tried.
        data.setIpConnect(oneLogic.isUseGatewayDns());
        //把替换了host的httpUrl内容，重新赋给Request.Builder内
        Request.Builder builder = original.newBuilder().url(httpUrl);
        // When the URL host has been replaced, the origin host is sent as the Host header, with
        // the HTTPS port appended, and the rebuilt request is signed through HttpSigner.
        if (!oneLogic.isUseOriginHost() && !TextUtils.isEmpty(data.getOriginHost())) {
            builder.addHeader("Host", data.getOriginHost() + ":" + GatewayConstants.HTTPS_PORT);
            return HttpSigner.doSign(builder.build());
        }
        return builder.build();
    }

    private Response doGatewayJob(Chain chain, RequestAnalyticsData requestAnalyticsData) throws IOException {
        GatewayUtils.L.d(" 网关请求：" + requestAnalyticsData.getRequestStartTime());
        // The list must hold at least one logic, because index 0 is read without a check.
        List<RequestInfo> retryLogicList = GateWaySdk.getRetryLogic();
        int maxRetryTime = GatewayConfigManager.getInstance().getConfig().getMaxRetryTime();

        int retryTime = 0;
        Response response = null;
        RequestAnalyticsData detailRequestData = new RequestAnalyticsData(requestAnalyticsData.getRequestStartTime(),
                requestAnalyticsData.getRequestId());
        //requestAnalyticsData records the overall result, detailRequestData records each attempt

        //origin request uses the first logic in the list
        Request request = changeRequestUrl(chain, retryLogicList.get(0), requestAnalyticsData);
        // This overwrites the host that recordRequest stored; the original host stays in
        // originHost, which changeRequestUrl reads on every attempt.
        requestAnalyticsData.setHost(request.url().host());
        detailRequestData.setHost(request.url().host());

        // GateWayDns is a shared singleton, so its flag must be set before each proceed for that
        // attempt's DNS lookup to follow the chosen logic.
        GateWayDns.getInstance().setIsUseGatewayDns(retryLogicList.get(0).isUseGatewayDns());
        detailRequestData.setIpConnect(retryLogicList.get(0).isUseGatewayDns());
        GatewayConfig config = GatewayConfigManager.getInstance().getConfig();
        try {
            // Timeouts from the config are applied to each attempt separately, so total time can
            // grow with every retry.
            response = chain.withConnectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .withReadTimeout(config.getReadTimout(), TimeUnit.MILLISECONDS)
                    .withWriteTimeout(config.getWriteTimout(), TimeUnit.MILLISECONDS)
                    .proceed(request);
        } catch (IOException e) {
            GatewayUtils.L.e("request fail, reason:" + e);
            detailRequestData.setResult(e.toString());
            requestAnalyticsData.setResult(e.toString());
            Tracker.recordDetailResult(detailRequestData);//详细结果一次就要记录一次
            // The same detail object is reused for the next attempt, so it is reset after each one
            // is reported.
            detailRequestData.resetSubId();
            // With a single logic there is nothing to retry, so the exception goes straight to the
            // caller.
            if (retryLogicList.size() == 1) {
                //仅有一种网关请求方式
                throw e;
            }
        }

        // A failed first attempt leaves response null, which counts as unsuccessful and enters the
        // loop.
        boolean retrySuccess = response != null && response.isSuccessful();
        // The loop stops at the last logic in the list. For example, with three logics and
        // maxRetryTime 5, at most retries 1 and 2 run.
        while (!retrySuccess && retryTime <= maxRetryTime && retryTime < retryLogicList.size() - 1) {
            try {//更换网络策略进行 网关请求
                // An unsuccessful response is closed before it is replaced, freeing its
                // connection. Errors from closing are ignored.
                if (response != null) {
                    GatewayUtils.L.e("response error" + response.toString());
                    response.close();
                }
            } catch (Exception e) {
            }
            retryTime = retryTime + 1;
            Request retryRequest = changeRequestUrl(chain,
                    retryLogicList.get(retryTime), requestAnalyticsData);

            requestAnalyticsData.setRetryTime(retryTime);
            detailRequestData.setRetryTime(retryTime);
            detailRequestData.setHost(retryRequest.url().host());
            detailRequestData.setIpConnect(retryLogicList.get(retryTime).isUseGatewayDns());
            GateWayDns.getInstance().setIsUseGatewayDns(retryLogicList.get(retryTime).isUseGatewayDns());

            try {
                response = chain.withConnectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .withReadTimeout(config.getReadTimout(), TimeUnit.MILLISECONDS)
                        .withWriteTimeout(config.getWriteTimout(), TimeUnit.MILLISECONDS)
                        .proceed(retryRequest);
            } catch (IOException e) {
                GatewayUtils.L.d("网关重试请求失败  ");
                GatewayUtils.L.d("重试次数: " + retryTime + "失败原因" + e.toString() + "耗时" + (System.currentTimeMillis() - requestAnalyticsData.getRequestStartTime()));
                detailRequestData.setResult(e.toString());
                Tracker.recordDetailResult(detailRequestData);
                // An exception throws once retryTime reaches maxRetryTime or the last logic, which
                // is one step sooner than the loop test allows. With three logics and maxRetryTime
                // 1, an exception on retry 1 throws, while a non-2xx response on retry 1 goes on
                // to retry 2.
                if (!(retryTime < maxRetryTime && retryTime < retryLogicList.size() - 1)) {
                    //最后一次重试，上传总结果
                    GatewayUtils.L.d("网关请求失败 重试次数: " + retryTime + "失败原因" + e.toString());
                    requestAnalyticsData.setResult(e.toString());
                    Tracker.recordConnectResult(requestAnalyticsData);
                    throw e;
                } else {
                    detailRequestData.setResult(e.toString());
                    detailRequestData.resetSubId();
                    continue;
                }
            }
            // response is non-null here, because a failed proceed either throws or continues.
            retrySuccess = response.isSuccessful();
        }

        // Reached after a 2xx response or after the retries run out, so the last non-2xx response
        // may be returned and recorded as is.
        recordResponse(response, requestAnalyticsData);
        recordResponse(response, detailRequestData);
        Tracker.recordDetailResult(detailRequestData);//详细结果一次就要记录一次
        Tracker.recordConnectResult(requestAnalyticsData);

        GatewayUtils.L.d(" 网关请求成功 " + "耗时：" + (System.currentTimeMillis() - requestAnalyticsData.getRequestStartTime())
                + "网关成功重试次数" + retryTime);
        return response;
    }

    private void recordResponse(Response response, RequestAnalyticsData requestAnalyticsData) {
        if (response == null) {
            return;
        }
        requestAnalyticsData.setResponseCode(response.code());
        boolean isSuccess = response.isSuccessful();

        // For a non-2xx response, only the code is recorded, and the result keeps any earlier
        // value.
        if (!isSuccess) {
            return;
        }

        requestAnalyticsData.setResult("success");
        ResponseBody peekBody = response.body();
        if (peekBody == null) {
            return;
        }
        // This may be -1 for a chunked or unknown-length body, so it is only a fallback for the
        // buffered size below.
        long responseSize = peekBody.contentLength();
        BufferedSource source = peekBody.source();
        if (source != null) {
            try {
                // request() loads the bytes into the source's buffer without consuming them, so
                // the caller can still read the whole body. The cost is holding all of it in
                // memory.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();
            responseSize = buffer.size();
        }
        requestAnalyticsData.setResponseSize(responseSize);
    }
}
