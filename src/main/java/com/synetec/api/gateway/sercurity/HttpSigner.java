/*
 * Signs OkHttp requests: doSign adds date, accept and x-tr-* headers to a copy of the request,
 * signs that copy and returns it with an x-tr-signature header. The signature is taken over a
 * canonical string built from the method, four standard headers, a sorted block of signed headers,
 * and the path with sorted, decoded query parameters. That string goes to the Signer together with
 * the algorithm named in x-tr-signature-method. Any change to ordering, separators or decoding
 * changes every signature produced.
 */
package com.synetec.api.gateway.sercurity;

import android.text.TextUtils;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.utils.ContextUtils;
import com.synetec.api.gateway.utils.GatewayUtils;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public class HttpSigner {

    private static final String HEADER_APP = "x-tr-app";
    private static final String HEADER_ACCESS_KEY = "x-tr-key";
    private static final String HEADER_TIMESTAMP = "x-tr-timestamp";
    private static final String HEADER_NONCE = "x-tr-nonce";
    private static final String HEADER_SIGNATURE_METHOD = "x-tr-signature-method";
    private static final String HEADER_HEADERS = "x-tr-headers";


    /**
     * Header names always placed in the signed header block, whether or not the request carries
     * them.
     */
    private static final String[] FIX_FIELDS = {
            HEADER_APP,
            HEADER_ACCESS_KEY,
            HEADER_NONCE,
            HEADER_SIGNATURE_METHOD,
            HEADER_TIMESTAMP,
    };

    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final int NONCE_LENGTH = 10;
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    private final Signer signer;

    public HttpSigner(Signer signer) {
        this.signer = signer;
    }

    /**
     * Returns 10 characters, each drawn independently by SecureRandom from the 36 lowercase
     * letters and digits.
     */
    private static String createNonce() {
        char[] chars = new char[NONCE_LENGTH];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = NONCE_CHARS.charAt(NONCE_RANDOM.nextInt(NONCE_CHARS.length()));
        }
        return new String(chars);
    }


    /**
     * Needs GateWaySdk's key and secret and ContextUtils' context to be available, and uses the
     * package name as both the x-tr-app header and the credential's app id. addHeader appends
     * rather than replaces, and OkHttp's headers().get returns the last value for a name, so the
     * values added here are the ones the signature covers.
     */
    public static Request doSign(Request request){
        long timeStamp = System.currentTimeMillis();
        // The date text is Date.toString() of the same instant sent as x-tr-timestamp, so it is
        // formatted in the device's default time zone.
        String date = new Date(timeStamp).toString();
        String key = GateWaySdk.getKey();
        String secret = GateWaySdk.getSecret();
        String nonce = createNonce();
        Request.Builder newRequestBuilder = request.newBuilder();
        newRequestBuilder.addHeader("date",date);
        newRequestBuilder.addHeader("accept","application/json");
        newRequestBuilder.addHeader("x-tr-app",ContextUtils.getContext().getPackageName());
        newRequestBuilder.addHeader("x-tr-key",key);
        newRequestBuilder.addHeader("x-tr-timestamp",String.valueOf(timeStamp));
        newRequestBuilder.addHeader("x-tr-nonce",nonce);
        newRequestBuilder.addHeader("x-tr-signature-method","HmacSHA256");
        // BasicSigner Base64-decodes the secret, so GateWaySdk's secret must be Base64 text for
        // signing to yield anything but an empty string.
        Credential credential = new DefaultCredential(ContextUtils.getContext().getPackageName(), key, secret);
        BasicSigner basicSigner = new BasicSigner(credential);
        HttpSigner httpSigner = new HttpSigner(basicSigner);
        // The signature is computed over an intermediate build, and x-tr-signature is added only
        // afterwards, so it never becomes part of its own signed content.
        String sign = httpSigner.sign(newRequestBuilder.build());
        return newRequestBuilder.addHeader("x-tr-signature",sign).build();
    }

    public String sign(Request request) {
        String content = generateContent(request);
        SignAlgorithm algorithm = getAlgorithm(request);
        return signer.sign(algorithm, content);
    }

    /**
     * A header value not spelled exactly like a SignAlgorithm constant makes valueOf throw
     * IllegalArgumentException, which propagates out of sign. A missing or empty header falls back
     * to HmacSHA256.
     */
    private SignAlgorithm getAlgorithm(Request request) {
        String method = request.headers().get(HEADER_SIGNATURE_METHOD);
        if (method != null && !method.isEmpty()) {
            return SignAlgorithm.valueOf(method);
        }
        return SignAlgorithm.HmacSHA256;
    }

    /**
     * Take GET /v1/items?b=2&a=1 with only accept set among the four standard headers. The result
     * is "GET\napplication/json\n\n\n<date>\n", then one "name:value\n" line per signed header,
     * then "/v1/items?a=1&b=2". An absent header still leaves an empty line, so the layout keeps a
     * fixed number of lines.
     */
    private String generateContent(Request request) {

        StringBuilder stringBuilder = new StringBuilder();

        String accept = request.headers().get("accept");
        String contentMd5 = request.headers().get("content-md5");
        String contentType = request.headers().get("content-type");
        String date = request.headers().get("date");
        stringBuilder
                .append(request.method().toUpperCase()).append("\n")
                .append(accept == null ? "" : accept).append("\n")
                .append(contentMd5 == null ? "" : contentMd5).append("\n")
                .append(contentType == null ? "" : contentType).append("\n")
                .append(date == null ? "" : date).append("\n")
                .append(buildHeaders(request))
                .append(buildPathAndParameters(request));
        return stringBuilder.toString();
    }

    /**
     * Splits the raw query on '&' and URL-decodes each name and value as UTF-8, so '+' becomes a
     * space; a repeated name keeps its last value. A pair without '=' makes substring throw, and
     * that pair is skipped after a stack trace, so "flag&a=1" yields just "a=1".
     */
    private String splitQuery(String queryString) {
        Map<String, String> queryPairs = new HashMap<>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            try {
                queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       return formatUrlMap(queryPairs);
    }

    /**
     * Sorts entries by String.compareTo on the name, which orders by UTF-16 code unit, so
     * uppercase names come before lowercase ones. Values are joined as decoded, without
     * re-encoding. Any exception returns null, which the caller treats like an empty result.
     */
    private String formatUrlMap(Map<String, String> paraMap) {
        try {
        List<Map.Entry<String,String>> infoIds =new ArrayList<Map.Entry<String,String>>(paraMap.entrySet());
            // 对所有传入的参数按照字段名的 ASCII 码从小到大排序（字典序）
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            // 构造URL 键值对的格式
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                // A parameter with an empty name, as from "=5", is left out.
                if (!"".equals(item.getKey())) {
                    String key = item.getKey();
                    String val = item.getValue();
                    buf.append(key + "=" + val);
                    buf.append("&");
                }
            }
            // 去掉最后一个&
            if(buf.length()>0){
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The path is the decoded URI path. The query is read raw so that splitQuery decodes after
     * splitting, which keeps an encoded '&' or '=' inside a value from breaking the pairs. When no
     * parameter survives, no '?' is appended.
     */
    private String buildPathAndParameters(Request request) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(request.url().uri().getPath());
        if(!TextUtils.isEmpty(request.url().uri().getQuery())){
            String formatedUrl = splitQuery(request.url().uri().getRawQuery());
            if(!TextUtils.isEmpty(formatedUrl)){
                GatewayUtils.L.d("formatedUrl" + formatedUrl);
                stringBuilder.append("?" + formatedUrl);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Names from the comma-separated x-tr-headers list go in first, then the five fixed names
     * overwrite or add their own entries, so each name appears once. Listed names are used exactly
     * as split, without trimming, and a missing header gives a "name:" line with nothing after the
     * colon. The TreeMap sorts names case-sensitively, so the fixed block reads x-tr-app,
     * x-tr-key, x-tr-nonce, x-tr-signature-method, x-tr-timestamp.
     */
    private String buildHeaders(Request request) {
        TreeMap<String, String> map = new TreeMap<>();

        String signHeaders = request.headers().get(HEADER_HEADERS);
        //需要添加到签名的header列表先排序
        if (signHeaders != null && !signHeaders.isEmpty()) {
            String[] splits = signHeaders.split(",");
            for (String s : splits) {
                map.put(s, request.headers().get(s));
            }
        }

        //需要签名的header
        for (String s : FIX_FIELDS) {
            map.put(s, request.headers().get(s));
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey()).append(":");
            if (entry.getValue() != null) {
                stringBuilder.append(entry.getValue());
            }
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
}
