/*
 * Sends one HTTP request on a shared pool of five threads and reports the outcome to a
 * CompletionListener. A caller builds headers with Parameters, creates the request and calls
 * start, which submits call to the pool. call opens the connection, through the carrier's proxy
 * when one is set, applies timeouts and headers, and writes the body. It then notifies the
 * listener with true, or with false on an IOException. Success means only that the request was
 * written without an I/O error, not any HTTP status. The listener reads the response through
 * getResponseCode and then calls close, which waits for the disconnect.
 */
package com.solsatra.android.installer.GlotImp;

import com.solsatra.android.GLUtils.Carrier;
import com.solsatra.android.GLUtils.Device;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest implements Callable<Boolean>, Closeable {

    /**
     * Ordered key/value pairs kept in one flat list, keys at even indexes and values at odd ones;
     * duplicates are kept.
     */
    public static class Parameters {

        private final List<String> values;

        private Parameters(int size) {
            this.values = new ArrayList<String>(size);
        }

        /**
         * Walks pairs two at a time; create has already rejected odd lengths.
         */
        private void addAll(Object[] pairs) {
            for (int i = 0; i < pairs.length; i += 2) {
                Object key = pairs[i];
                Object value = pairs[i + 1];
                add(key, value);
            }
        }

        /**
         * Returns null for an odd number of arguments and an empty set for none, which the private
         * constructor uses. Example: create("a", 1, "b", null) keeps only a : 1.
         */
        public static Parameters create(Object... pairs) {
            if (pairs.length % 2 == 1) {
                return null;
            }

            Parameters parameters = new Parameters(pairs.length);
            parameters.addAll(pairs);

            return parameters;
        }

        /**
         * Pairs up the flat list, which stays even in length because add writes key and value
         * together.
         */
        public List<Map.Entry<String, String>> toEntries() {
            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(this.values.size() / 2);
            for (int i = 0; i < this.values.size(); i += 2) {
                entries.add(new AbstractMap.SimpleEntry<String, String>(this.values.get(i), this.values.get(i + 1)));
            }
            return entries;
        }

        /**
         * A null key or value drops the whole pair, keeping keys and values aligned; both are
         * stored as String.valueOf text.
         */
        public void add(Object key, Object value) {
            if ((key == null) || (value == null)) {
                return;
            }

            this.values.add(String.valueOf(key));
            this.values.add(String.valueOf(value));
        }

        /**
         * True when no complete pair is stored.
         */
        public boolean hasNoPairs() {
            int size = this.values.size();
            return (size == 0) || (size == 1);
        }

        /**
         * One "key : value" line per pair; the ++i inside the loop steps over the value.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.values.size() - 1; i++) {
                sb.append(this.values.get(i));
                sb.append(" : ");
                sb.append(this.values.get(++i));
                sb.append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * Set by start and read when call finishes.
     */
    private CompletionListener listener;
    private final String url;
    private final Type type;
    private final Parameters queryParams;
    private final Parameters headers;
    private final String body;
    private final String contentType;
    /**
     * Opened anew in each call and cleared by close.
     */
    private HttpURLConnection connection;
    /**
     * Written by the disconnect thread and polled by close, hence volatile.
     */
    private volatile boolean disconnected;
    /**
     * Last submitted task; start uses it to refuse a second submit while one is running.
     */
    private Future<Boolean> future;
    /**
     * Shared by all requests, so at most five run at once and the rest queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Milliseconds: 15 s to connect, 10 s between reads; redirects are not followed.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 10000;
    private boolean followRedirects = false;

    /**
     * Null parameter sets become empty ones, so later code can call hasNoPairs without a null
     * check.
     */
    private HttpRequest(String url, Type type, Parameters queryParams, Parameters headers, String body, String contentType) {
        this.url = url;
        this.type = type;
        this.queryParams = queryParams != null ? queryParams : Parameters.create();
        this.headers = headers != null ? headers : Parameters.create();
        this.body = body;
        this.contentType = contentType;
    }

    /**
     * The only public constructor: a POST whose body is sent with the given content type, without
     * query parameters.
     */
    public HttpRequest(String url, String body, String contentType, Parameters requestParameters) {
        this(url, Type.POST, null, requestParameters, body, contentType);
    }

    /**
     * Spaces become %20 before parsing; a URL containing "https:" gets an HttpsURLConnection, and
     * a carrier proxy, when present, is used for both kinds.
     */
    private void openConnection(String url) throws IOException {
        url = url.replace(" ", "%20");
        URL u = new URL(url);
        Proxy proxy = getProxy();
        if (url.contains("https:")) {
            HttpsURLConnection secureCon = (HttpsURLConnection) (proxy != null ? u.openConnection(proxy) : u.openConnection());
            this.connection = secureCon;
        } else {
            HttpURLConnection normalCon = (HttpURLConnection) (proxy != null ? u.openConnection(proxy) : u.openConnection());
            this.connection = normalCon;
        }
    }

    private void notifyListener(boolean success) {
        if (this.listener != null) {
            this.listener.onComplete(this, success);
        }
    }

    private void applyHeaders() {
        if ((this.headers == null) || (this.headers.hasNoPairs())) {
            return;
        }

        for (Map.Entry<String, String> entry : this.headers.toEntries()) {
            // Headers with an empty value are skipped.
            if (!entry.getValue().isEmpty()) {
                this.connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Disconnects on a separate thread and raises the disconnected flag when done; close waits on
     * that flag.
     */
    private void disconnectAsync() {
        new Thread() {
            public void run() {
                if (HttpRequest.this.connection != null) {
                    HttpRequest.this.connection.disconnect();
                }
                HttpRequest.this.disconnected = true;
            }
        }.start();
    }

    /**
     * Returns null when there are no pairs, which tells call to leave the URL and body alone;
     * otherwise keys and values are UTF-8 URL-encoded and joined as a=1&b=2.
     */
    private StringBuilder buildQueryString() throws UnsupportedEncodingException {
        if ((this.queryParams == null) || (this.queryParams.hasNoPairs())) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> param : this.queryParams.toEntries()) {
            if (sb.length() != 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb;
    }

    /**
     * Returns an HTTP proxy built from the carrier's host and port, resolving the host name here,
     * or null to connect directly; an UnknownHostException fails the request in call.
     */
    private Proxy getProxy() throws UnknownHostException {
        Carrier carrier = Device.getCarrier();
        if (carrier.hasProxy()) {
            InetAddress ip = InetAddress.getByName(carrier.getProxyHost());
            InetSocketAddress proxySettings = new InetSocketAddress(ip, carrier.getProxyPort());
            return new Proxy(Proxy.Type.HTTP, proxySettings);
        }
        return null;
    }

    /**
     * Throws before call has opened a connection and after close; otherwise HttpURLConnection
     * waits for the server's status line.
     */
    public int getResponseCode() throws IOException {
        if (this.connection == null) {
            throw new IOException("Connection is null");
        }
        return this.connection.getResponseCode();
    }

    /**
     * Ignored while an earlier submission is still running, in which case the new listener is not
     * stored either.
     */
    public void start(CompletionListener listener) {
        if ((this.future == null) || (this.future.isDone())) {
            this.listener = listener;
            this.future = executor.submit(this);
        }
    }

    /**
     * Runs on a pool thread. Query parameters go in the URL for GET, and for POST they are sent as
     * a form-encoded body; otherwise the body is written with contentType. The listener is
     * notified on this thread before the result is returned.
     */
    public Boolean call() {
        try {
            StringBuilder queryString = buildQueryString();
            String fullUrl = this.url;
            if ((this.type == Type.GET) && (queryString != null)) {
                fullUrl = this.url + "?" + queryString.toString();
            }

            openConnection(fullUrl);

            this.connection.setConnectTimeout(this.connectTimeout);
            this.connection.setReadTimeout(this.readTimeout);
            this.connection.setRequestMethod(this.type.methodName);
            this.connection.setInstanceFollowRedirects(this.followRedirects);

            applyHeaders();

            // Query pairs take precedence: a POST with both query parameters and a body sends only
            // the form data.
            if ((this.type == Type.POST) && (queryString != null)) {
                byte[] outputBytes = queryString.toString().getBytes("UTF-8");

                this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                this.connection.setRequestProperty("Content-Length", String.valueOf(outputBytes.length));
                this.connection.setDoOutput(true);

                OutputStream dataOutputStream = this.connection.getOutputStream();
                dataOutputStream.write(outputBytes);
            } else if (this.body != null) {
                byte[] outputBytes = this.body.getBytes("UTF-8");

                this.connection.setRequestProperty("Content-Type", this.contentType);
                this.connection.setRequestProperty("Content-Length", String.valueOf(outputBytes.length));
                this.connection.setDoOutput(true);

                OutputStream dataOutputStream = this.connection.getOutputStream();
                dataOutputStream.write(outputBytes);
            }
            this.connection.connect();
            this.disconnected = false;
        } catch (IOException e) {
            notifyListener(false);
            return false;
        }
        notifyListener(true);
        return true;
    }

    /**
     * Blocks the caller, polling every 50 ms, until the disconnect thread finishes, then drops the
     * connection so getResponseCode throws afterwards.
     */
    public void close() {
        disconnectAsync();
        while (!this.disconnected) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        this.connection = null;
    }

    /**
     * methodName is the string passed to setRequestMethod.
     */
    public static enum Type {

        POST("POST"),
        GET("GET");
        private final String methodName;

        private Type(String theMethodName) {
            this.methodName = theMethodName;
        }
    }
}
