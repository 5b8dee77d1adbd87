/*
 * Wraps StubServer for tests. start, reset and stop turn its IOExceptions into
 * IllegalStateException, call speaks plain HTTP to it with form fields and headers, and sign
 * computes the header the app sends. Both reset overloads go through start first, so a test may
 * reset without having started the server.
 */
package best.sweet.selfie.host;

import best.sweet.selfie.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Starts, resets and stops the replacement backend (stubs/server, StubServer) for the tests and
 * the launcher. {@link #start()} may be called from every test: the server is started once per
 * JVM, whichever Robolectric sandbox class loader asks first; {@link #reset()} puts its state back
 * to stubs/server/seed.json. {@link #call} lets a test act as another user of the server.
 */
public final class BackendServer {

    private BackendServer() {
    }

    /** Starts the server unless it runs already; returns "host:port". */
    public static String start() {
        try {
            return StubServer.ensureStarted();
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Starts the server if needed and puts its state back to the data file. */
    public static void reset() {
        reset(null);
    }

    /** As {@link #reset()}, with config values of the data file replaced, e.g. {"likesPerDay":1}. */
    public static void reset(String configJson) {
        start();
        try {
            StubServer.reset(configJson);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not reset", e);
        }
    }

    public static void stop() {
        try {
            StubServer.stop();
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not stop", e);
        }
    }

    /**
     * Sends a request as the app does, e.g. {@code call("POST", "http://api.example/social/userApi/login",
     * form, null)}; form fields go in the body of a POST and in the query of a GET. Returns the body.
     */
    public static String call(String method, String url, Map<String, String> fields, Map<String, String> headers) {
        try {
            // Builds key=value pairs joined by '&'. URLEncoder turns a space into '+', which
            // becomes %20 in values while keys keep '+'. A literal '+' is already %2B and stays
            // so, which means {msg: "hi Ava"} gives msg=hi%20Ava.
            StringBuilder form = new StringBuilder();
            if (fields != null) {
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(f.getValue(), "UTF-8").replace("+", "%20"));
                }
            }
            boolean post = "POST".equals(method);
            // A GET with fields has them appended after '?', or after '&' when the URL already has
            // a query. A POST, or a call without fields, uses the URL as given.
            String target = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or above reads the error stream, so the caller gets the error body
            // rather than an exception. When that stream is null, an empty string is returned.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Any connection, write or read failure surfaces with the URL as its message.
            throw new IllegalStateException(url, e);
        }
    }

    /** The sign header the app sends for path (e.g. "/chatApi/sendMsg") with this token. */
    public static String sign(String path, String token) {
        // For path "/chatApi/sendMsg" and token t, this hashes "/social/chatApi/sendMsg?token=t".
        // Callers pass the path with its leading '/' so the two parts join without a gap.
        return StubServer.md5("/social" + path + "?token=" + token);
    }
}
