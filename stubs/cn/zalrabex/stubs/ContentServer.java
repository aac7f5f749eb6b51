/*
 * Stand-in for the content server (the catalogue and the files the app downloads), which can't be
 * had here. It is a small loopback HTTP/1.1 server that serves the files of one folder by the
 * request's path, whatever host the request names, so the JVM's http.proxyHost/http.proxyPort
 * properties bring the app's own addresses to it. Nothing is canned: it serves what the folder
 * holds, 404 for a missing file, and honours "Range: bytes=N-".
 */
package cn.zalrabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start it from a test with start(folder, port) and stop(), or from the command line:
 * {@code java -cp <classes> cn.zalrabex.stubs.ContentServer <folder> <port>}.
 */
public class ContentServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start(File folder, int port) throws IOException {
        final String root = folder.getCanonicalPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * An absolute-form request URI (as a proxy receives it) and an origin-form one give the same
     * path, so the host the request names plays no part.
     */
    private static void serve(HttpExchange exchange, String root) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches()) {
            from = Long.parseLong(matcher.group(1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - from);
        } else {
            // 0 would mean a chunked body to HttpServer; -1 means none.
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * args: the folder to serve and the port to listen on (loopback only).
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ContentServer <folder> <port>");
            System.exit(2);
        }
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Content server stand-in: serving " + new File(args[0]).getCanonicalPath() + " on 127.0.0.1:" + args[1]);
    }
}
