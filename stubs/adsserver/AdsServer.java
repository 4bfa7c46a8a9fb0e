// Stand-in for the ad server ads-server.example, which can't be had here: a small HTTP server on this
// machine's port 80 that serves the ad definitions (/ads/json/<id>.json) and their images from the
// folder it is given, answers 404 for what the folder lacks, and counts the click reports
// (/ads/rest/click.php?id=<id>) per id. Runs and tests point the host name at 127.0.0.1 with
// -Djdk.net.hosts.file (see pom.xml).
package adsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdsServer {
    private final HttpServer server;
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public AdsServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            byte[] body = new byte[0];
            int status = 200;
            if (path.equals("/ads/rest/click.php")) {
                String query = exchange.getRequestURI().getQuery();
                clicks.merge(query.substring(query.indexOf("id=") + 3), 1, Integer::sum);
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public int clicks(String id) {
        return clicks.getOrDefault(id, 0);
    }

    public void stop() {
        server.stop(0);
    }
}
