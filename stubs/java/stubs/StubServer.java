// Part of the stand-in server (stands in for the SDK's remote services): HTTP on 127.0.0.2:80 and HTTPS on 127.0.0.2:443.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The stand-in server: HTTP on 127.0.0.2:80 and HTTPS on 127.0.0.2:443 (keystore stubs/server.p12, password "changeit"). */
public final class StubServer {
    private static final String ADDRESS = "127.0.0.2";
    private static final String[] APIS = {"OAuthApi", "MusicApi", "UserApi", "BillingApi", "AdApi", "FlowApi", "StatsApi",
            "RecognitionApi"};
    private static final Map<String, Route> sRoutes = new TreeMap<String, Route>();
    private static boolean sStarted;

    public interface Route {
        Reply handle(Request req) throws Exception;
    }

    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        sStarted = true;
        for (String api : APIS) {
            try {
                Class.forName("stubs." + api).getDeclaredMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                // that part of the stand-in is not written yet
            } catch (Exception e) {
                throw new IllegalStateException(api, e);
            }
        }
        try {
            ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", handler(false));
            https.createContext("/", handler(true));
            http.setExecutor(executor);
            https.setExecutor(executor);
            // The servers' dispatcher threads take the daemon flag of the thread that starts them,
            // so a daemon thread starts them and the JVM can still exit.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                    https.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void route(String pathPrefix, Route route) {
        synchronized (sRoutes) {
            sRoutes.put(pathPrefix, route);
        }
    }

    /** A file in the stubs/ directory: the one holding the trust store the JVM was given, else ./stubs. */
    static File file(String name) {
        String store = System.getProperty("javax.net.ssl.trustStore");
        File dir = store != null && store.endsWith("server.p12") ? new File(store).getAbsoluteFile().getParentFile() : new File("stubs");
        return new File(dir, name);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file("server.p12"));
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static Route find(String path) {
        synchronized (sRoutes) {
            Route found = null;
            int length = -1;
            for (Map.Entry<String, Route> e : sRoutes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > length) {
                    found = e.getValue();
                    length = e.getKey().length();
                }
            }
            return found;
        }
    }

    private static HttpHandler handler(final boolean https) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    Request req = new Request(exchange, https);
                    // Routes are picked by path alone, whatever the Host header says, so a path
                    // reaches the same handler on every service host, while the real services each
                    // answer only their own host.
                    Route route = find(req.path);
                    reply = route == null ? Reply.text(404, "no stand-in for " + req.path) : route.handle(req);
                } catch (Exception e) {
                    StringWriter text = new StringWriter();
                    e.printStackTrace(new PrintWriter(text));
                    reply = Reply.text(500, text.toString());
                }
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                if (reply.location != null) {
                    exchange.getResponseHeaders().set("Location", reply.location);
                }
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                OutputStream out = exchange.getResponseBody();
                int step = reply.rate > 0 ? Math.max(1, reply.rate / 10) : Math.max(1, reply.body.length);
                for (int at = 0; at < reply.body.length; at += step) {
                    out.write(reply.body, at, Math.min(step, reply.body.length - at));
                    if (reply.rate > 0) {
                        out.flush();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                }
                out.close();
            }
        };
    }
}
