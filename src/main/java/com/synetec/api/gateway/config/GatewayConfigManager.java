/*
 * Keeps the single gateway configuration for the process. It is first built from the JSON cached
 * through SafeStringUtils, or from builder defaults, and then refreshed by syncConfig, which sends
 * a signed GET to the current mode's host on a background thread and caches the raw JSON and the
 * sync time on success. getConfig serves it, returning a copy with the gateway switched off while
 * forceTransparent is set. lastUploadTime and the refresh interval throttle syncs, and isUploading
 * lets only one fetch run at a time. The first getInstance must come after ContextUtils holds a
 * Context, because the constructor reads stored values through it.
 */
package com.synetec.api.gateway.config;

import android.text.TextUtils;

import com.synetec.api.gateway.BuildConfig;
import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.sercurity.HttpSigner;
import com.synetec.api.gateway.utils.ContextUtils;
import com.synetec.api.gateway.utils.DeviceUtils;
import com.synetec.api.gateway.utils.GatewayUtils;
import com.synetec.api.gateway.utils.SafeStringUtils;
import com.synetec.api.gateway.utils.ThreadManager;
import com.transsion.json.Tson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Maintenance configurations related to the gateway
 */
public class GatewayConfigManager {
    /**
     * Millisecond time of the last successful sync, loaded from storage so the throttle survives
     * restarts; 0 means never, which lets the first sync go ahead.
     */
    private long lastUploadTime = 0;
    private GatewayConfig mConfig;
    /**
     * True while a background fetch is in flight.
     */
    private AtomicBoolean isUploading = new AtomicBoolean(false);
    private OkHttpClient mOkHttpClient;
    private boolean mIsForceTransparent;

    private static volatile GatewayConfigManager INSTANCE;

    /**
     * Double-checked locking on a volatile field, so other threads never see a partly built
     * instance.
     */
    public static GatewayConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GatewayConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GatewayConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    private GatewayConfigManager() {
        loadConfig();
        // The config fetch uses 20-second connect, read and write timeouts.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000,TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000,TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * A null argument is ignored, so mConfig stays non-null once construction finishes.
     */
    public void setConfig(GatewayConfig config) {
        if (config != null) {
            this.mConfig = config;
        }
    }

    public void forceTransparent(boolean isForceTransparent){
        mIsForceTransparent = isForceTransparent;
    }

    /**
     * The early return keeps a config that has already been set rather than overwriting it from
     * cache.
     */
    public void loadConfig() {
        if (mConfig != null){
            return;
        }
        lastUploadTime = SafeStringUtils.getInstance(ContextUtils.getContext())
                .getLong("last_config_sync_time");
        String configString = SafeStringUtils.getInstance(ContextUtils.getContext())
                .getString("gateway_config");
        if (!TextUtils.isEmpty(configString)){
            GatewayUtils.L.d(" load from cache");
            try {
                RemoteConfig config = Tson.fromJson(configString,RemoteConfig.class);
                GatewayConfig cachedConfig = new GatewayConfig().newBuilder().setRemoteConfig(config).build();
                // A cached config is accepted only if its requestTimeout is positive.
                if (cachedConfig.requestTimeout > 0){
                    //success
                    this.mConfig = cachedConfig;
                }
                // If the cached config was rejected, mConfig is still null at this point, so this
                // call throws and the catch leads on to the defaults below; an accepted config
                // returns here.
                GatewayUtils.L.d(" load from cache success" + mConfig.toString());
                return;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        GatewayUtils.L.d(" set config");
        // Reached when nothing is cached or the cache could not be used; the builder's defaults
        // apply.
        this.mConfig = new GatewayConfig().newBuilder().build();
    }

    public GatewayConfig getConfig(){
        if (mIsForceTransparent){
            // The override is a copy; mConfig keeps its own setting for when the flag is cleared.
            return mConfig.newBuilder().setUseGateway(false).build();
        }
        return mConfig;
    }

    public void syncConfig() {
        GatewayUtils.L.d(" sync config");
        // A cheap early exit before the time check; the compareAndSet below is what actually
        // guards against two fetches.
        if (isUploading.get()){
            return;
        }
        // Example: with a refresh interval of 3,600,000 ms and a last sync 600,000 ms ago, 600,000
        // <= 3,600,000, so the sync is skipped.
        if (System.currentTimeMillis() - lastUploadTime <= mConfig.getRefreshInterval()){
            GatewayUtils.L.d(" sync config time is not enough");
            return;
        }
        if (ContextUtils.getContext() == null){
            return;
        }
        // Atomically claims the fetch: if two threads both pass the check above, only one wins
        // here.
        if (!isUploading.compareAndSet(false, true)){
            return;
        }
        ThreadManager.executeInBackground(() -> {
            StringBuilder url = new StringBuilder();
            // The host is read when the task runs, so the URL targets whatever mode is current at
            // that moment, and the query carries the app's package name and the SDK version.
            url.append("https://")
                    .append(GateWaySdk.getHost())
                    .append("/gateway/sdk/config")
                    .append("?app=").append(ContextUtils.getContext().getPackageName())
                    .append("&sdkVersion=").append(BuildConfig.SDK_VERSION);
            GatewayUtils.L.d("get remoteConfig url" + url.toString());
            Request request = new Request.Builder()
                    .get()
                    .addHeader("x-tr-meta-gaid",DeviceUtils.getGAId())
                    .url(url.toString())
                    .build();
            // Signing runs on the fully built request, and the returned request replaces it.
            request = HttpSigner.doSign(request);
            if (mOkHttpClient == null){
                mOkHttpClient = new OkHttpClient().newBuilder().build();
            }
            Call call = mOkHttpClient.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String json = response.body().string();
                        try {
                            RemoteConfig config = Tson.fromJson(json,RemoteConfig.class);
                            // A fetched config is accepted only if its connectTimeout is positive;
                            // the raw JSON is saved so loadConfig can rebuild it on the next
                            // start.
                            if (config.connectTimeout > 0){
                                //success
                                this.mConfig = new GatewayConfig().newBuilder().setRemoteConfig(config).build();
                                SafeStringUtils.getInstance(ContextUtils.getContext()).saveString("gateway_config",json);
                                SafeStringUtils.getInstance(ContextUtils.getContext()).saveLong("last_config_sync_time",System.currentTimeMillis());
                                // The timestamp is updated only on success, so a failed or
                                // rejected fetch lets the next syncConfig call try again straight
                                // away.
                                lastUploadTime = System.currentTimeMillis();
                                GatewayUtils.L.d("get config success" + mConfig.toString());
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                response.close();
            } catch (IOException e) {
                GatewayUtils.L.d("get config fail" + e.toString());
                 e.printStackTrace();
            }
            // Cleared after a success or an IOException, so later syncs can run.
            isUploading.set(false);
        });
    }

}
