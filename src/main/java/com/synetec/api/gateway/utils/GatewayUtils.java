package com.synetec.api.gateway.utils;

import android.text.TextUtils;
import android.util.Log;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.config.GatewayConfig;
import com.synetec.api.gateway.config.GatewayConfigManager;
import com.synetec.api.gateway.config.GatewayConstants;
import com.synetec.api.gateway.config.RemoteConfig;

import java.util.List;

public class GatewayUtils {

    /**
     * The SDK's log, under GatewayConstants.LOG_TAG.
     */
    public static class L {
        public static void d(String msg) {
            Log.d(GatewayConstants.LOG_TAG, msg);
        }

        public static void e(String msg) {
            Log.e(GatewayConstants.LOG_TAG, msg);
        }

        public static void e(Throwable throwable) {
            Log.e(GatewayConstants.LOG_TAG, throwable.toString(), throwable);
        }
    }

    /**
     * The four bytes of a dotted IPv4 text such as "203.0.113.1"; null for anything else.
     */
    public static byte[] textToNumericFormatV4(String src) {
        if (src == null || !src.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            return null;
        }
        String[] parts = src.split("\\.");
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            int value = Integer.parseInt(parts[i]);
            if (value > 255) {
                return null;
            }
            result[i] = (byte) value;
        }
        return result;
    }

    /**
     * The gateway is on in the config in force and the host is neither empty nor the gateway's own.
     */
    public static boolean canUseGateWay(String host) {
        GatewayConfig config = GatewayConfigManager.getInstance().getConfig();
        return config.isUseGateway() && !TextUtils.isEmpty(host) && !host.equals(GateWaySdk.getHost());
    }

    /**
     * Only URLs under one of the config's useGatewayUrlList prefixes go through the gateway.
     */
    public static boolean isExcludeRequest(String url) {
        List<RemoteConfig.GatewayUrl> gatewayUrls = GatewayConfigManager.getInstance().getConfig().getUseGatewayUrlList();
        if (gatewayUrls == null) {
            return true;
        }
        for (RemoteConfig.GatewayUrl gatewayUrl : gatewayUrls) {
            if (gatewayUrl.urlPrefix != null && url.startsWith(gatewayUrl.urlPrefix)) {
                return false;
            }
        }
        return true;
    }
}
