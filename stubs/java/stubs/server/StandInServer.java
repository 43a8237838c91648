// A stand-in for the app's outside HTTP servers (the obbeza ad and promotion servers and the
// launch API): not part of the app, used by tests. It runs the JDK's HTTP server on a loopback
// port and answers every request from data files under a root folder (stubs/server by default):
//   GET  /a/b.json          -> <root>/a/b.json
//   GET  /a/b.json?k=v      -> <root>/a/b.json/k=v   (the query names a file in the path's folder)
// A missing file answers 404. A POST is answered from the same file when there is one, else with
// "{}". Every request (method, path, query, body) is recorded for the test to read.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements Closeable {

    /** One request as the server received it. */
    public static class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The body read as a form (k=v&k2=v2), values URL-decoded. */
        public Map<String, String> form() throws UnsupportedEncodingException {
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }
    }

    public static final File DEFAULT_ROOT = new File("stubs/server");

    private final File mRoot;
    private final HttpServer mServer;
    private final List<Request> mRequests = new ArrayList<Request>();

    /** Serves the files under root on the loopback port (0 picks a free one). */
    public StandInServer(File root, int port) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** host:port of this server, for clients that take an authority. */
    public String getAuthority() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * Makes this server the JVM's HTTP proxy, so plain-http clients that build their URL from a
     * fixed host name reach it whatever the host; close() undoes it.
     */
    public StandInServer routeHttpHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<Request>(mRequests);
        }
    }

    /** The requests received for the path, oldest first. */
    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : getRequests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public void close() {
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        Request request = new Request(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), body);
        synchronized (mRequests) {
            mRequests.add(request);
        }
        File file = new File(mRoot, request.path + (request.query == null ? "" : "/" + request.query));
        byte[] reply = null;
        if (file.isFile()) {
            reply = Files.readAllBytes(file.toPath());
        } else if ("POST".equals(request.method)) {
            reply = "{}".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        if (reply != null) {
            out.write(reply);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
