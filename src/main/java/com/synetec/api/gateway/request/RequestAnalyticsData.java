/*
 * Holds measurements for one gateway call and for each attempt within it. A parent id and start
 * time stay fixed, while the sub-id, sub start time and per-attempt fields (sizes, target address,
 * outcome, status code) change from attempt to attempt. A first attempt comes from the no-argument
 * constructor and a later one from the two-argument constructor, which takes the parent's time and
 * id. resetSubId clears the per-attempt fields so the same object can serve the next try.
 */
package com.synetec.api.gateway.request;

public class RequestAnalyticsData {
    /**
     * Fields are package-private, so classes in this package can read or write them directly,
     * bypassing the accessors.
     */
    String requestId;
    String requestSubId;
    long requestStartTime;
    long subRequestStartTime;
    boolean isIpConnect;
    boolean isGateway;
    long requestSize;
    long responseSize;
    String ip;
    String host;
    String originUrl;
    String originHost;
    String domain;
    String result;
    int retryTime;
    int responseCode ;

    /**
     * Starts a new top-level request: the id is the start time in epoch milliseconds as text, so a
     * start time of 1234 gives the id "1234". The sub-id stays null and the sub start time stays
     * 0, and every string field stays null until set.
     */
    public RequestAnalyticsData(){
        requestStartTime = System.currentTimeMillis();
        requestId = String.valueOf(requestStartTime);
    }

    /**
     * Starts an attempt under an existing request: the given start time and id are kept as they
     * are. The sub start time and sub-id come from the clock, in the same way the no-argument
     * constructor derives requestId.
     */
    public RequestAnalyticsData(long requestTime,String requestId){
        this.requestStartTime = requestTime;
        this.requestId = requestId;
        subRequestStartTime= System.currentTimeMillis();
        requestSubId = String.valueOf(subRequestStartTime);
    }

    /**
     * Begins a fresh attempt on the same object: a new sub start time and sub-id come from the
     * clock, the flags become false, and the sizes, retry count and status code become 0. Address,
     * host, URL, domain and result become empty strings rather than null. requestId,
     * requestStartTime and originHost keep their values, so the attempt stays tied to its parent.
     */
    public void resetSubId(){
        subRequestStartTime= System.currentTimeMillis();
        requestSubId = String.valueOf(subRequestStartTime);
        isIpConnect = false;
        isGateway=false;
        requestSize =0 ;
        responseSize =0;
        ip ="";
        host ="";
        originUrl = "";
        domain ="";
        result ="";
        retryTime =0;
        responseCode =0;
    }

    public String getOriginHost() {
        return originHost;
    }

    public void setOriginHost(String originHost) {
        this.originHost = originHost;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public long getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isGateway() {
        return isGateway;
    }

    public void setGateway(boolean gateway) {
        isGateway = gateway;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getSubRequestStartTime() {
        return subRequestStartTime;
    }

    public void setSubRequestStartTime(long subRequestStartTime) {
        this.subRequestStartTime = subRequestStartTime;
    }

    public boolean isIpConnect() {
        return isIpConnect;
    }

    public void setIpConnect(boolean ipConnect) {
        isIpConnect = ipConnect;
    }

    public long getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(long requestSize) {
        this.requestSize = requestSize;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestSubId() {
        return requestSubId;
    }

    public void setRequestSubId(String requestSubId) {
        this.requestSubId = requestSubId;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * String fields are wrapped in single quotes, so a never-set field prints as 'null' and a
     * field cleared by resetSubId prints as ''. originHost is not included in the output.
     */
    @Override
    public String toString() {
        return "RequestAnalyticsData{" +
                "requestId='" + requestId + '\'' +
                ", requestSubId='" + requestSubId + '\'' +
                ", requestStartTime=" + requestStartTime +
                ", subRequestStartTime=" + subRequestStartTime +
                ", isIpConnect=" + isIpConnect +
                ", isGateway=" + isGateway +
                ", requestSize=" + requestSize +
                ", responseSize=" + responseSize +
                ", ip='" + ip + '\'' +
                ", host='" + host + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", domain='" + domain + '\'' +
                ", result='" + result + '\'' +
                ", retryTime=" + retryTime +
                ", responseCode=" + responseCode +
                '}';
    }
}
