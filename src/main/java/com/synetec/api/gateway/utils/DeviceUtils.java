package com.synetec.api.gateway.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * What the SDK reports of the device: the SIM's country and network codes, the locale's country
 * and the advertising id.
 */
public class DeviceUtils {

    /**
     * The SIM operator, MCC then MNC, e.g. "46001"; "" without a SIM.
     */
    private static String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) ContextUtils.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        return operator == null || operator.length() < 3 ? "" : operator;
    }

    public static String getMcc() {
        String operator = getSimOperator();
        return TextUtils.isEmpty(operator) ? "" : operator.substring(0, 3);
    }

    public static String getMnc() {
        String operator = getSimOperator();
        return TextUtils.isEmpty(operator) ? "" : operator.substring(3);
    }

    public static String getCountryZipCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0)
                .getCountry().toUpperCase(Locale.ENGLISH);
    }

    /**
     * The advertising id from Google Play services; "" when it gives none.
     */
    public static String getGAId() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(ContextUtils.getContext()).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            GatewayUtils.L.d("no advertising id: " + e);
            return "";
        }
    }
}
