/*
 * Makes one GET to the enable-status endpoint on a new thread and reduces the JSON answer to a
 * flag and a reason. The base URL comes from a system property with a built-in default, and both
 * ids are URL-encoded. Any exception, including a non-200 status or an unparsable body, ends up as
 * enableAd false with the exception text as the reason.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Asks the app-generator service whether ads are enabled for this app. The callback runs exactly
 * once, on a background thread; a failed, slow or malformed answer counts as ads disabled.
 */
public final class YybAdEnableStatusChecker {

    /** System property that points the checker at another service base URL. */
    public static final String BASE_URL_PROPERTY = "yyb.app.generator.url";
    private static final String DEFAULT_BASE_URL = "https://m.yyb.qq.com/app-generator";
    /**
     * This limit applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 3000;

    public interface Callback {
        void onResult(boolean enableAd, String reason);
    }

    private YybAdEnableStatusChecker() {}

    public static void check(String appId, String version, Callback callback) {
        new Thread(() -> {
            boolean enableAd = false;
            String reason;
            try {
                JSONObject answer = request(appId, version);
                enableAd = answer.optBoolean("enable_ad", false);
                // A missing enable_ad reads as false, and a missing reason follows the flag. For
                // example, {"enable_ad":true} gives (true, "enabled").
                reason = answer.optString("reason", enableAd ? "enabled" : "disabled");
            } catch (Exception e) {
                reason = "request failed: " + e;
            }
            callback.onResult(enableAd, reason);
        }, "YybAdEnableCheck").start();
    }

    private static JSONObject request(String appId, String version) throws Exception {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        URL url = new URL(base + "/ad/enable-status?app_id=" + URLEncoder.encode(appId, "UTF-8")
                + "&version=" + URLEncoder.encode(version, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request. Any other status, for example 404 or 500, is
            // thrown and so reported as a failed request.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The whole body is buffered before parsing and decoded as UTF-8, whatever charset
                // the response declares.
                return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            }
        } finally {
            conn.disconnect();
        }
    }
}
