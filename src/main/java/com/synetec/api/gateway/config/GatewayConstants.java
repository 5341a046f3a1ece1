/*
 * Shared constants for the gateway SDK: an hour in milliseconds, the scoring divisor, default
 * switches and limits, and the key strings for stored host data and JSON fields. Test, Pre and
 * Online each hold one backup host and a fixed IP array. All members are static, so they are read
 * straight from the nested classes without creating objects.
 */
package com.synetec.api.gateway.config;

public class GatewayConstants {

    /**
     * Milliseconds in one hour: 60 × 60 × 1000 = 3,600,000.
     */
    public final static long ONE_HOUR = 60 * 60 * 1000;
    /**
     * Divisor for IP scoring in DnsManager, where score is the round-check bit count over 64, so
     * 48 set bits give 0.75.
     */
    public static final int CHECK_BIT_COUNT = 64;
    public final static double NORMAL_IP_PROPORTION = 0.6;
    public final static int HTTPS_PORT = 443;
    public static final String LOG_TAG = "gateway_sdk";

    public static class Test {
        public final static String BACKUP_HOST = "test-gateway.example";
        public static final String[] IPs = {
                "203.0.113.1"
        };
    }

    public static class Pre {
        public final static String BACKUP_HOST = "pre-gateway.example";
        public static final String[] IPs = {
                "203.0.113.2"
        };
    }

    public static class Online {
        public final static String BACKUP_HOST = "gateway.example";
        public static final String[] IPs = {
                "203.0.113.3"
        };
    }

    public static class DEFAULT_CONFIG{
        public static final boolean DEFUALT_OPEN_GATEWAY = false;
        public static final boolean DEFUALT_OPEN_TRACKING = true;
        public static final boolean DEFUALT_USE_GATEWAYDNS = false;
        public static final boolean DEFUALT_RETRY_WITH_ORIGIN_HOST = false;
        public static final int DEFUALT_MAX_RETRY_TIME= 3;
        public static final long DEFUALT_READ_TIMEOUT = 3;
        public static final long DEFUALT_WRITE_TIMEOUT = 3;
        public static final long DEFUALT_CONNECT_TIMEOUT = 3;
        /**
         * Computed in double, then cast to long: 3,600,000 × 2.5 = 9,000,000 milliseconds.
         */
        public static final long DEFUALT_GATEWAY_TIMEOUT = (long) (ONE_HOUR*2.5);
    }

    /**
     * Store name plus the keys under which host, IPs, interval, last upload time and raw data are
     * saved.
     */
    public static class SP{
        public static final String NAME = "host_store";

        public static final String KEY_HOST = "host";
        public static final String KEY_IPS = "ips";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_LAST_UPLOAD_TIME = "last_upload";
        public static final String KEY_DATA = "data";
    }

    /**
     * Field names read or written as JSON, covering domain lists, per-IP score, success and fail
     * counts, round check, source flag and port.
     */
    public static class JSON{
        public static final String KEY_DOMAIN = "domain";
        public static final String KEY_LIST = "list";
        public static final String KEY_GEC_CODE = "gecCode";
        public static final String KEY_RECENT_DNS_ANSWER = "recentDnsAnswer";
        public static final String KEY_IP = "ip";
        public static final String KEY_SCORE = "score";
        public static final String KEY_ERRORS = "error";
        public static final String KEY_INTERVAL_HOURS = "intervalHours";
        public static final String HEALTH_LIST = "healthList";
        public static final String KEY_SUCCESS_COUNT = "successCount";
        public static final String KEY_FAIL_COUNT = "failCount";
        public static final String KEY_ROUND_CHECK = "round_check";
        public static final String KEY_FROM_SERVER = "from_server";
        public static final String KEY_PORT = "port";
    }

}
