package com.cydelor.service;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Base of the app's plain HTTP clients: a GET of "http://" + host + action + "?" + the joined
 * parameters, answered with the body text.
 */
public class BaseServer {
    /**
     * This limit applies separately to connecting and to each read, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    protected Context context;
    protected String tag;

    public BaseServer(Context context) {
        this.context = context;
        // The tag is the simple name of the runtime class, so log lines name the concrete
        // subclass.
        this.tag = getClass().getSimpleName();
    }

    /**
     * Requests the URL and returns the response body, or null when the request fails or the
     * server does not answer 200.
     */
    protected String buildUrl(String host, String action, List<Param> params) {
        // This line runs before the try, so a null params list throws here instead of returning
        // null. An empty list still leaves a trailing "?".
        String url = "http://" + host + action + "?" + joinParams(host + action, params);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Calling getResponseCode sends the request. Any status other than 200, including
            // other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(tag, "GET " + url + " -> " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(tag, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }

    /**
     * The query string of the request: "key=value" pairs joined with '&'.
     */
    protected String joinParams(String url, List<Param> params) {
        // The base ignores url; it is passed so that a subclass override can see the request path.
        // Keys are appended as they are, and only Param encodes the values.
        StringBuilder sb = new StringBuilder();
        for (Param p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p.toString());
        }
        return sb.toString();
    }
}
