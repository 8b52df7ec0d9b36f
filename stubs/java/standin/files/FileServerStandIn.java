// Stand-in for the two file servers (files.example and downloads.example), which are not served
// here. A plain HTTP server on 127.0.0.1 over a folder whose first level names the host:
// <folder>/files.example/OS_App_Files/..., <folder>/files.example/plb3/...,
// <folder>/downloads.example/plb3/... (default folder stubs/fileserver).
//
// The app's base URLs are System.getProperty("peldario.fileserver", "https://") + host + path, so
// a run points them here with
//   FileServerStandIn server = new FileServerStandIn();
//   int port = server.start(0);
//   System.setProperty("peldario.fileserver", "http://127.0.0.1:" + port + "/");
//   ... server.stop();
// or standalone: java standin.files.FileServerStandIn [port [folder]] (default port 8000).
package standin.files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers GET with the file's bytes and HEAD with its headers only, both with Content-Length (the
 * downloader shows progress from it). A path outside the folder, or no such file, gives 404; any
 * other method 405.
 */
public class FileServerStandIn {

    public static final String DEFAULT_FOLDER = "stubs/fileserver";

    private final Path mRoot;
    private HttpServer mServer;

    public FileServerStandIn() {
        this(Paths.get(DEFAULT_FOLDER));
    }

    public FileServerStandIn(Path root) {
        mRoot = root.toAbsolutePath().normalize();
    }

    /** Starts serving on 127.0.0.1 at the port (0: any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = mRoot.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(mRoot) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = Files.size(file);
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, length);
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file, body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        FileServerStandIn server = new FileServerStandIn(Paths.get(args.length > 1 ? args[1] : DEFAULT_FOLDER));
        port = server.start(port);
        System.out.println("Serving " + server.mRoot + " on 127.0.0.1:" + port
                + "; run the app with -Dpeldario.fileserver=http://127.0.0.1:" + port + "/");
    }
}
