// Stand-in for the app's content server (the base_url setting): serves the JSON files ApiService
// names, the template zips, thumbnails, card images and stickers from stubs/contentserver/files on
// 127.0.0.1. Start it alone with: java -cp target/classes contentserver.ContentServer 8089 [filesDir]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {
    private final int port;
    private final File root;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Serves stubs/contentserver/files under the working directory (the project root), or the
     * same files from the classpath when that folder is not there.
     */
    public ContentServer(int port) {
        this(port, new File("stubs/contentserver/files"));
    }

    public ContentServer(int port, File root) {
        this.port = port;
        this.root = root;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The file's bytes, from the folder or else the classpath; null when there is none.
     */
    private byte[] read(String path) throws IOException {
        File file = new File(root, path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        try (InputStream in = ContentServer.class.getResourceAsStream("files/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = path.isEmpty() || path.contains("..") ? null : read(path);
        if (body == null || !("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod()))) {
            exchange.sendResponseHeaders(body == null ? 404 : 405, -1);
            exchange.close();
            return;
        }
        String type = path.endsWith(".json") ? "application/json; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ContentServer server = args.length > 1 ? new ContentServer(port, new File(args[1])) : new ContentServer(port);
        server.start();
        System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + server.root.getAbsolutePath());
    }
}
