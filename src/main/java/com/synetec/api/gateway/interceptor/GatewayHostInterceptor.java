/*
 * An OkHttp interceptor that strips the Accept-Encoding header from non-GET requests to hosts that
 * GatewayUtils.canUseGateWay accepts. GET requests, matched in any letter case, and all other
 * hosts pass through unchanged.
 */
package com.synetec.api.gateway.interceptor;

import com.synetec.api.gateway.utils.GatewayUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GatewayHostInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request old = chain.request();
    if (old.method().equalsIgnoreCase("get")) {
      return chain.proceed(old);
    }
    if (!GatewayUtils.canUseGateWay(old.url().host())) {
      return chain.proceed(old);
    }
    Request needNoGzip = old.newBuilder()
        .removeHeader("Accept-Encoding")
        .build();
    return chain.proceed(needNoGzip);
  }
}
