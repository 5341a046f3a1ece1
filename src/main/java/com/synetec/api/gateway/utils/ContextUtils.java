package com.synetec.api.gateway.utils;

import android.content.Context;

/**
 * Holds the application context that GateWaySdk.init hands in.
 */
public class ContextUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
