package ui;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The document server of the privacy and imprint pages, on the port the URL resources name, with
 * an internet check listener beside it.
 */
final class DocumentServer implements AutoCloseable {
    private final HttpServer server;
    private final ServerSocket internet;
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, Long> modified = new HashMap<>();

    DocumentServer() throws IOException {
        internet = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        online();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            String page = pages.get(name);
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                http.setTimeZone(TimeZone.getTimeZone("GMT"));
                exchange.getResponseHeaders().add("Last-Modified", http.format(new Date(modified.get(name))));
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Points the internet check at the listener, so the app sees the internet.
     */
    void online() {
        System.setProperty("internetCheckPort", String.valueOf(internet.getLocalPort()));
    }

    /**
     * Serves the page under the name, last modified at the given time.
     */
    DocumentServer page(String name, String content, long lastModified) {
        pages.put(name, content);
        modified.put(name, lastModified);
        return this;
    }

    void clear() {
        pages.clear();
    }

    @Override
    public void close() throws IOException {
        server.stop(0);
        internet.close();
    }
}
