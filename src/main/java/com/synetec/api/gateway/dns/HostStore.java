/*
 * Keeps a process-wide list of hosts and their candidate IPs, saved as one JSON string under
 * "host_store" and reloaded on first use. getInstance builds the singleton, whose constructor runs
 * load; initGateWay then adds the built-in gateway IPs to the loaded entries. Other code looks
 * hosts up through getHostInfo or cloneHostInfo. sync periodically posts each IP's recent success
 * history to the gateway in the background, and the reply marks which IPs the server lists as
 * healthy and may change the report interval. Writers hold the HostStore class lock, and hostInfos
 * is a copy-on-write list, so sync's background loop can iterate it without that lock.
 */
package com.synetec.api.gateway.dns;

import android.text.TextUtils;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.config.GatewayConstants;
import com.synetec.api.gateway.sercurity.HttpSigner;
import com.synetec.api.gateway.utils.ContextUtils;
import com.synetec.api.gateway.utils.DeviceUtils;
import com.synetec.api.gateway.utils.GatewayUtils;
import com.synetec.api.gateway.utils.SafeStringUtils;
import com.synetec.api.gateway.utils.ThreadManager;
import com.transsion.json.Tson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostStore {
    /**
     * Static, so shared by every HostStore. CopyOnWriteArrayList lets iteration go on while
     * getHostInfo appends entries.
     */
    static CopyOnWriteArrayList<HostInfo> hostInfos = new CopyOnWriteArrayList<>();
    /**
     * sync sets this before it starts the background report, and the task clears it when it ends,
     * so a second sync call in the meantime returns early.
     */
    private AtomicBoolean isUploading = new AtomicBoolean(false);
    private static volatile HostStore INSTANCE;
    private long lastUploadTime = 0; // 最后一次次上传地址信息时间
    /**
     * Overwritten from the stored JSON and by the server's intervalHours for the SDK's own host.
     */
    private int interval = 5; // 多长时间上传一次（单位小时）

    private HostStore() {
        load();
    }

    /**
     * Merges the hard-coded IP lists for the three gateway hosts into hostInfos. Each host entry
     * is created through getHostInfo if load did not restore it; because this runs after load,
     * stored entries are found first.
     */
    private void initGateWay() {

        HostInfo host = getHostInfo("test-gateway.example");
        for (String ip : GatewayConstants.Test.IPs) {
            host.addIpInfo(ip, GatewayConstants.HTTPS_PORT);
        }
        host = getHostInfo("pre-gateway.example");
        for (String ip : GatewayConstants.Pre.IPs) {
            host.addIpInfo(ip, GatewayConstants.HTTPS_PORT);
        }
        host = getHostInfo("gateway.example");
        for (String ip : GatewayConstants.Online.IPs) {
            host.addIpInfo(ip, GatewayConstants.HTTPS_PORT);
        }
    }

    /**
     * Double-checked lazy singleton. INSTANCE is volatile, so another thread never sees a
     * reference before the constructor has finished.
     */
    public static HostStore getInstance() {
        if (INSTANCE == null) {
            synchronized (HostStore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HostStore();
                    INSTANCE.initGateWay();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 从本地缓存加载所有地址
     */
    private void load() {

        // The separately saved "last_upload" long is used when no host_store JSON exists. A parsed
        // host_store replaces it below only with a later time.
        lastUploadTime = SafeStringUtils.getInstance(ContextUtils.getContext()).getLong("last_upload");
        // An empty or missing string skips parsing, which leaves interval at its default and
        // hostInfos empty.
        String storeStr = SafeStringUtils.getInstance(ContextUtils.getContext()).getString("host_store");
        if (!TextUtils.isEmpty(storeStr)) {
            try {
                JSONObject root = new JSONObject(storeStr);
                // Every field read here throws if it is absent. The catch stops parsing at that
                // point, keeping the hosts already added but dropping the host being read.
                interval = root.getInt("interval");
                lastUploadTime = Math.max(lastUploadTime, root.getLong("last_upload"));
                JSONArray dataJArr = root.getJSONArray("data");
                for (int i = 0; i < dataJArr.length(); i++) {
                    JSONObject beanItem = (JSONObject) dataJArr.get(i);
                    HostInfo hostInfo = new HostInfo(beanItem.getString("host"));
                    JSONArray ipsJArr =  beanItem.getJSONArray("ips");
                    for (int i1 = 0; i1 < ipsJArr.length(); i1++) {
                         JSONObject ipItem = (JSONObject) ipsJArr.get(i1);
                        IPInfo ipInfo = new IPInfo(ipItem.getString("ip"), ipItem.getInt("port"));
                        ipInfo.setFailCount(ipItem.getInt("failCount"));
                        ipInfo.setSuccessCount(ipItem.getInt("successCount"));
                        // round_check is stored as hexadecimal text, matching the toString(16) in
                        // save.
                        ipInfo.setRoundCheck(ipItem.getString("round_check"));
                        ipInfo.setFromServer(ipItem.getBoolean("from_server"));
                        hostInfo.ipInfoList.add(ipInfo);
                    }
                    hostInfos.add(hostInfo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存缓存
     */
    public void save(boolean isNeedSaveOrnot) {
        // Serializes interval, last_upload and every host with its IP counters into one JSON
        // string. This happens under the class lock, so it cannot interleave with getHostInfo or
        // saveHostResult.
        synchronized (HostStore.class) {
            try {
                JSONObject root = new JSONObject();
                root.put("interval", interval);
                root.put("last_upload", lastUploadTime);
                JSONArray dataJArr = new JSONArray();
                for (HostInfo hostInfo : hostInfos) {
                    JSONObject beanItem = new JSONObject();
                    beanItem.put("host", hostInfo.getHost());
                    JSONArray ipsJArr = new JSONArray();
                    for (IPInfo ipInfo : hostInfo.ipInfoList) {
                        JSONObject ipItem = new JSONObject();
                        ipItem.put("ip", ipInfo.getIp());
                        ipItem.put("port", ipInfo.getPort());
                        ipItem.put("successCount", ipInfo.getSuccessCount());
                        ipItem.put("failCount", ipInfo.getFailCount());
                        // Hex form, so load can rebuild the BigInteger with setRoundCheck.
                        ipItem.put("round_check", ipInfo.getRoundCheck().toString(16));
                        ipItem.put("from_server", ipInfo.isFromServer());
                        ipsJArr.put(ipItem);
                    }
                    beanItem.put("ips", ipsJArr);
                    dataJArr.put(beanItem);
                }
                root.put("data", dataJArr);
                String result = root.toString();
                SafeStringUtils.getInstance(ContextUtils.getContext()).saveString("host_store", result);
                GatewayUtils.L.d("upload list" + SafeStringUtils.getInstance(ContextUtils.getContext()).getString("host_store"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到hostInfo,如果没有则新增一个
     */
    public HostInfo getHostInfo(String domain) {
        // Under the class lock the lookup and the append form one step, so two callers asking for
        // the same new domain get a single shared entry. The returned object is the live entry,
        // not a copy.
        synchronized (HostStore.class) {
            for (HostInfo hostInfo : hostInfos) {
                if (hostInfo.getHost().equals(domain)) {
                    return hostInfo;
                }
            }
            HostInfo hostInfo = new HostInfo(domain);
            hostInfos.add(hostInfo);
            return hostInfo;
        }
    }

    /**
     * 返回与host匹配的HostInfo 的Clone
     */
    public HostInfo cloneHostInfo(String host) {
        // Scans the whole list and keeps the last match, then wraps it in a new HostInfo so the
        // caller gets a separate object. Returns null when no entry matches.
        synchronized (HostStore.class) {
            HostInfo tmp = null;
            for (HostInfo hostInfo : hostInfos) {
                if (hostInfo.getHost() != null && hostInfo.getHost().equals(host)) {
                    tmp = hostInfo;
                }
            }
            return tmp != null ? new HostInfo(tmp) : null;
        }
    }

    /**
     * 同步地址信息
     * 超过每隔interval小时，定时同步
     */
    public void sync() {
        GatewayUtils.L.d(" sync host start");
        if (isUploading.get()) {
            return;
        }
        // While lastUploadTime is still 0, betweenTime equals the current epoch time and far
        // exceeds any interval, so a device that has never reported syncs at once. Otherwise it
        // waits until more than interval times ONE_HOUR has passed.
        long betweenTime = System.currentTimeMillis() - lastUploadTime;
        long needInervalTime = interval * GatewayConstants.ONE_HOUR;
        if (betweenTime <= needInervalTime) {
            GatewayUtils.L.d(" sync host time is not enough");
            return;
        }
        if (ContextUtils.getContext() == null) {
            return;
        }
        // The earlier get is only a quick exit; this compareAndSet decides which of several
        // concurrent callers starts the task.
        if (!isUploading.compareAndSet(false, true)) {
            return;
        }
        ThreadManager.executeInBackground(new Runnable() {
            @Override
            public void run() {

                DnsData dnsData = new DnsData();
                List<DnsData.DnsBean> dnsBeans = new ArrayList<>();
                // Iterates the copy-on-write list without the class lock, so it reports the
                // snapshot taken when the loop starts.
                for (HostInfo hostInfo : hostInfos) {
                    DnsData.DnsBean dnsBean = new DnsData.DnsBean();
                    dnsBean.domain = hostInfo.getHost();
                    List<DnsData.IpInfo> ipInfos = new ArrayList<>();
                    List<DnsData.IpInfo> errors = new ArrayList<>();
                    // When an MCC is available, the country code derived from the MCC/MNC pair
                    // replaces the one from getCountryZipCode.
                    String gecCode = DeviceUtils.getCountryZipCode(ContextUtils.getContext());
                    if (!TextUtils.isEmpty(DeviceUtils.getMcc())) {
                        MccMnc mccMnc = new MccMnc(Integer.parseInt(DeviceUtils.getMcc()),
                                Integer.parseInt(DeviceUtils.getMnc()));
                        gecCode = mccMnc.isoCountryCode().toUpperCase(Locale.ENGLISH);
                    }
                    dnsBean.gecCode = gecCode;
                    for (IPInfo ipInfo : hostInfo.ipInfoList) {
                        // recentDnsAnswer holds IPs not listed by the server that succeeded at
                        // least once recently. The score is the number of set bits; for example, a
                        // history of 1011 with no other set bits gives 3.
                        if (!ipInfo.isFromServer() && ipInfo.getRoundCheck().bitCount() > 0) {
                            DnsData.IpInfo info = new DnsData.IpInfo();
                            info.ip = ipInfo.getIp();
                            info.score = ipInfo.getRoundCheck().bitCount();
                            ipInfos.add(info);
                        }
                    }
                    for (IPInfo ipInfo : hostInfo.ipInfoList) {
                        // errors holds server-listed IPs whose history has no set bit, meaning
                        // every attempt in the window failed. An IP that is both local and
                        // all-failed goes into neither list.
                        if (!ipInfo.isFromServer() || ipInfo.getRoundCheck().bitCount() != 0) {
                            continue;
                        }
                        DnsData.IpInfo info = new DnsData.IpInfo();
                        info.ip = ipInfo.getIp();
                        info.score = 0;
                        errors.add(info);

                    }

                    dnsBean.recentDnsAnswer = ipInfos;
                    dnsBean.errors = errors;
                    dnsBeans.add(dnsBean);
                }
                dnsData.data = dnsBeans;

                String url = "https://" + GateWaySdk.getHost() + "/gateway/address/v1/report";
                String json = Tson.toJson(dnsData);
                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("application/json"), json.getBytes()))
                        .header("accept-charset", "utf-8")
                        .addHeader("content-type", "application/json")
                        .addHeader("content-length", String.valueOf(json.getBytes().length))
                        .build();
                // OkHttp3Aspect 在 build() 时注入拦截器、事件监听与 DNS
                OkHttpClient mHttpClient = new OkHttpClient().newBuilder().build();
                request = HttpSigner.doSign(request);

                Call call = mHttpClient.newCall(request);
                GatewayUtils.L.d(" sync host http request" + json);
                try {
                    Response response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        String result = response.body().string();
                        GatewayUtils.L.e("sync host response" + result);
                        // Only a successful response with a body advances lastUploadTime, so after
                        // a failure the timer stays expired and the next sync call tries again.
                        // The time is also saved under its own key, which load uses when the
                        // host_store JSON is absent or older.
                        lastUploadTime = System.currentTimeMillis();
                        SafeStringUtils.getInstance(ContextUtils.getContext()).saveLong(
                                "last_upload", lastUploadTime);
                        saveHostResult(result);
                    } else {

                        GatewayUtils.L.e("sync host response" + response.toString());
                        // This path does not consume the body, so the response is closed here; on
                        // the success path body().string() closes it.
                        response.close();
                    }
                } catch (IOException e) {
                    GatewayUtils.L.e("sync host IOException" + e.toString());
                    // Saves the current counters even though the report failed, so the history
                    // survives a restart.
                    save(false);
                }
                // Reached after both success and IOException, which lets the next sync start a new
                // report.
                isUploading.set(false);
            }
        });
    }

    /**
     * 保存地址更新信息
     */
    private void saveHostResult(String result) {
        // Clears every fromServer flag first, so after this call only IPs named in the latest
        // reply are marked as server-listed.
        synchronized (HostStore.class) {
            try {
                for (HostInfo hostInfo : hostInfos) {
                    for (IPInfo iPInfo : hostInfo.ipInfoList) {
                        iPInfo.setFromServer(false);
                    }
                }
                HttpHostResult hostResultBean = Tson.fromJson(result, HttpHostResult.class);
                // An empty or missing data list returns from inside the lock and skips the save
                // below, so the cleared flags live only in memory until the next save.
                if (hostResultBean.data == null || hostResultBean.data.size() == 0) {
                    return;
                }

                for (HttpHostResult.HttpHost item : hostResultBean.data) {
                    List<String> ips = item.healthList;
                    // Only the entry for the SDK's own gateway host sets the report interval.
                    if (item.domain.equals(GateWaySdk.getHost())) {
                        interval = item.intervalHours;

                    }
                    // Creates the host entry even when its list is empty, so a domain named by the
                    // server is kept with no IPs.
                    HostInfo hostInfo = getHostInfo(item.domain);
                    if (ips == null || ips.size() <= 0) {
                        continue;
                    }
                    for (String ipStr : ips) {
                        String ipValue = ipStr.replaceAll("\\d", "");
                        if (ipValue.length() != 3) {
                            continue;
                        }
                        IPInfo ipInfo = hostInfo.findIPInfo(ipStr);
                        if (ipInfo == null) {
                            ipInfo = new IPInfo(ipStr, GatewayConstants.HTTPS_PORT);
                            hostInfo.ipInfoList.add(ipInfo);
                        }
                        // A listed IP gets its history reset to all ones, giving it the full score
                        // until new results shift in.
                        ipInfo.resetRoundCheck();
                        ipInfo.setFromServer(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the lock is released; save takes the same lock itself.
        save(false);
    }


}
