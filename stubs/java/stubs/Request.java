// Part of the stand-in server (stands in for the SDK's remote services): one request as the routes see it.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method, host, path;
    public final boolean https;
    public final Map<String, String> params;
    public final byte[] body;
    private final HttpExchange mExchange;

    Request(HttpExchange exchange, boolean https) throws IOException {
        mExchange = exchange;
        this.https = https;
        method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        this.host = host == null ? "" : host;
        path = uri.getPath();
        body = readAll(exchange.getRequestBody());
        Map<String, String> map = new LinkedHashMap<String, String>();
        decode(map, uri.getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(map, new String(body, "UTF-8"));
        }
        params = Collections.unmodifiableMap(map);
    }

    public String param(String key) {
        return params.get(key);
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    private static void decode(Map<String, String> map, String text) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path + " " + params;
    }
}
