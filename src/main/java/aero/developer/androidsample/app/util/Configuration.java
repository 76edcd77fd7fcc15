package aero.developer.androidsample.app.util;

/**
 * Where the app finds the boarding-pass API. The system property bpapi.url sets its address; it
 * defaults to this machine's loopback.
 */
public class Configuration {
    private static final String PARTITION_CODE = "XS";
    private static final String GCM_SENDER_ID = "androidsample";

    public static String getPartitionCode() {
        return PARTITION_CODE;
    }

    /**
     * The API that the app talks to, shown on the status line.
     */
    public static String getApiEnvironment() {
        return getApiURL();
    }

    public static String getGcmSenderId() {
        return GCM_SENDER_ID;
    }

    /**
     * Base address of the boarding-pass API, ending in "/".
     */
    public static String getApiURL() {
        String url = System.getProperty("bpapi.url", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getCreatePassURL() {
        return getApiURL() + "createpass";
    }
}
