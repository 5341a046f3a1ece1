/*
 * Holds the SDK's global work mode and everything that depends on it: the gateway host name, the
 * retry plan, and the key and secret read from the app manifest's meta-data. init must run first.
 * It stores the Context that getKey, getSecret and the config sync read, sets the mode (which
 * rebuilds the retry list for that mode's host), then starts the config and host syncs. All state
 * is static and shared by every caller, so changing the mode later changes the host, the
 * credentials and the retry list at once.
 */
package com.synetec.api.gateway;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.synetec.api.gateway.config.GatewayConfigManager;
import com.synetec.api.gateway.config.WorkMode;
import com.synetec.api.gateway.dns.HostStore;
import com.synetec.api.gateway.request.RequestInfo;
import com.synetec.api.gateway.utils.ContextUtils;
import com.synetec.api.gateway.utils.GatewayUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * SDK entrance
 */
public class GateWaySdk {

    private GateWaySdk(){}

    private static WorkMode workMode = WorkMode.MODE_ONLINE;

    private static OkHttpClient mClient;

    /**
     * Empty until setWorkMode runs, so getRetryLogic returns no attempts before init.
     */
    private static List<RequestInfo> gatewayRetryList = new ArrayList<>();

    /**
     * The list must be rebuilt here because each entry captures getHost() when it is created;
     * without this, the entries would keep the previous mode's host.
     */
    public static void setWorkMode(WorkMode mode){
        workMode = mode;
        initGatewayRetryLogic();
    }

    public static void setTransparentRequest(boolean forceTransparent){
        GatewayConfigManager.getInstance().forceTransparent(forceTransparent);
    }

    public static WorkMode getWorkMode() {
        return workMode;
    }

    /**
     * Maps each of the three modes to its gateway host; any other mode value falls to the default
     * branch and yields an empty host.
     */
    public static String getHost(){
        String parentHost = "";
        switch (workMode){
            case MODE_ONLINE:
                parentHost = "gateway.vendor.example";
                break;
            case MODE_PRE:
                parentHost = "pre-gateway.vendor.example";
                break;
            case MODE_TEST:
                parentHost = "test-gateway.vendor.example";
                break;
            default:
                break;
        }
        return parentHost;
    }

    /**
     * Order matters: the Context must be stored before anything reads it, and the mode must be set
     * before syncConfig, whose request URL is built from getHost().
     */
    public static void init(Context context, WorkMode workMode){
        ContextUtils.init(context);
        GateWaySdk.setWorkMode(workMode);
        //init config
        GatewayConfigManager.getInstance().syncConfig();
        HostStore.getInstance().sync();
    }

    /**
     * Returns the live field, not a copy. A later setWorkMode assigns a new list, so a caller
     * still holding the old one keeps the old host.
     */
    public static List<RequestInfo> getRetryLogic() {
        return gatewayRetryList;
    }

    private static void initGatewayRetryLogic() {
        gatewayRetryList = new ArrayList<>();
        // Builds four attempts, all against the current mode's host, that differ only in the two
        // boolean flags passed to RequestInfo.
        gatewayRetryList.add(new RequestInfo(getHost(), false, true));
        gatewayRetryList.add(new RequestInfo(getHost(), true, false));
        gatewayRetryList.add(new RequestInfo(getHost(), false, false));
        gatewayRetryList.add(new RequestInfo(getHost(), true, false));
    }

    /**
     * Picks the manifest meta-data entry named for the current mode. With no Context it returns an
     * empty string, and a missing entry comes back as null from Bundle.getString. Any exception,
     * such as a manifest with no meta-data or a failed package lookup, is logged and the method
     * returns an empty string.
     */
    public static String getKey(){
        try {
            if (ContextUtils.getContext() == null){
                return "";
            }
            ApplicationInfo appInfo = ContextUtils.getContext().getPackageManager()
                    .getApplicationInfo(ContextUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            switch (workMode){
                case MODE_ONLINE:
                    return appInfo.metaData.getString("gateway_key_online");
                case MODE_PRE:
                    return appInfo.metaData.getString("gateway_key_pre");
                case MODE_TEST:
                    return appInfo.metaData.getString("gateway_key_test");
            }
        }catch (Exception e){
            GatewayUtils.L.e(e);
        }
        return "";
    }

    /**
     * Follows the same lookup and failure rules as getKey, but reads the secret entry for the
     * current mode.
     */
    public static String getSecret(){
        try {
            if (ContextUtils.getContext() == null){
                return "";
            }
            ApplicationInfo appInfo = ContextUtils.getContext().getPackageManager()
                    .getApplicationInfo(ContextUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            switch (workMode){
                case MODE_ONLINE:
                    return appInfo.metaData.getString("gateway_secret_online");
                case MODE_PRE:
                    return appInfo.metaData.getString("gateway_secret_pre");
                case MODE_TEST:
                    return appInfo.metaData.getString("gateway_secret_test");
            }
        }catch (Exception e){
            GatewayUtils.L.e(e);
        }
        return "";
    }
}
