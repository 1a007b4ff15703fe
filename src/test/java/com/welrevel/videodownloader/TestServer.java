package com.welrevel.videodownloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web sites for the tests, served from this machine. serve(path, body) answers GET path (query
 * left out) with body; every https URL the code opens, on the fixed hosts it names too, is routed
 * here as http://127.0.0.1:PORT/HOST/PATH.
 */
public class TestServer {

    static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    static int port;

    /** Starts the server and the https routing once; returns http://127.0.0.1:PORT. */
    static synchronized String base() throws IOException {
        if (port == 0) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = pages.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
            port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http://127.0.0.1:" + port + "/" + url.getHost() + url.getFile()).openConnection();
                }
            });
        }
        return "http://127.0.0.1:" + port;
    }

    /** Serves body at path ("/host/path" for a routed https URL); returns its http URL. */
    static String serve(String path, String body) throws IOException {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    static String serve(String path, byte[] body) throws IOException {
        pages.put(path, body);
        return base() + path;
    }
}
