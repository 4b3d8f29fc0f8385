/*
 * Stand-in: the HTTPS front of the app's server and of its payment host, on this machine.
 * The hosts file beside this file points their names at 127.0.0.1 and the build makes a
 * certificate for them (.ci/certs.sh). Each part registers its handlers by host and path
 * prefix: AppServer (the app's server) and PaymentHost (the card-payment host).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static StubServer running;

    private final List<String[]> routes = new ArrayList<>();
    private final List<HttpHandler> handlers = new ArrayList<>();
    private HttpsServer server;

    /** Starts the server once per JVM (port: -Dstub.port, 443 by default) and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            AppServer.register(s);
            PaymentHost.register(s);
            s.listen(Integer.getInteger("stub.port", 443));
            running = s;
        }
        return running;
    }

    /** Routes requests for {@code host} whose path starts with {@code pathPrefix} to {@code handler}. */
    public void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new String[]{host, pathPrefix});
        handlers.add(handler);
    }

    private void listen(int port) throws Exception {
        String store = System.getProperty("stub.keystore", "target/stubs/server.jks");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            int best = -1;
            for (int i = 0; i < routes.size(); i++) {
                String[] r = routes.get(i);
                if (r[0].equalsIgnoreCase(host) && path.startsWith(r[1])
                        && (best < 0 || r[1].length() > routes.get(best)[1].length())) {
                    best = i;
                }
            }
            if (best < 0) {
                send(ex, 404, "{\"errorCode\":404,\"message\":\"no such path\"}");
            } else {
                handlers.get(best).handle(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"errorCode\":500,\"message\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends a JSON reply with the given status. */
    public static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
