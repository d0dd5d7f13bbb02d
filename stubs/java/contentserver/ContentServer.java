/*
 * Stand-in for the station's content server, which can't be had here: a small HTTP server that
 * serves the files of stubs/content (remote configuration, station configurations, feeds, ads
 * plists). It answers by path alone, whatever the Host, so that fixed hosts in the code reach it
 * when the JVM's http.proxyHost/http.proxyPort point at it. A path naming a folder gets the
 * folder's index.* file. A path with a date (YYYYMMDD) that no file has is answered by the file
 * whose name has "yyyymmdd" in its place, with DD/MM/YYYY in its text replaced by that date.
 * A file's sibling named like it plus ".headers" holds extra response headers, one "Name: value"
 * a line (such as Set-Cookie).
 *
 * Start alone (from the repository root): java stubs/java/contentserver/ContentServer.java [port [folder]]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    public static final int DEFAULT_PORT = 8089;

    private static final Pattern DATE = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");

    private final File root;
    private final HttpServer server;

    public ContentServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            File file = find(path);
            if (file != null) {
                body = Files.readAllBytes(file.toPath());
            } else {
                Matcher date = DATE.matcher(path);
                if (date.find()) {
                    file = find(path.substring(0, date.start()) + "yyyymmdd" + path.substring(date.end()));
                    if (file != null) {
                        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                        body = text.replace("DD/MM/YYYY", date.group(3) + "/" + date.group(2) + "/" + date.group(1))
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            File headers = new File(file.getPath() + ".headers");
            if (headers.isFile()) {
                for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file a path names inside the served folder (a folder's index.* file), or null.
     */
    private File find(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath())) {
            return null;
        }
        if (file.isDirectory()) {
            File[] index = file.listFiles((dir, name) -> name.startsWith("index."));
            file = index != null && index.length > 0 ? index[0] : null;
        }
        return file != null && file.isFile() ? file : null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".pls")) return "audio/x-scpls";
        if (name.endsWith(".plist")) return "application/xml; charset=utf-8";
        if (name.endsWith(".xml") || name.endsWith(".rss")) return "text/xml; charset=utf-8";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content");
        new ContentServer(port, folder).start();
        System.out.println("Content server on http://localhost:" + port + "/ serving " + folder.getAbsolutePath());
    }
}
