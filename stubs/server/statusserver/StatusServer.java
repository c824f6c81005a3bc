// Replacement of the game's version status server: an HTTP server on 127.0.0.1 that answers
// STATUS_URL + channel + "&format=json" with {"d":"{\"trial_ver\":N}"}, N from stubs/status.properties,
// and an unknown channel with an empty reply.
package statusserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class StatusServer {
    private final HttpServer server;

    public StatusServer() throws IOException {
        Properties table = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/status.properties"))) {
            table.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/status", exchange -> {
            String channel = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("qudao=")) {
                    channel = pair.substring("qudao=".length());
                }
            }
            String version = channel == null ? null : table.getProperty(channel);
            byte[] body = version == null ? new byte[0]
                    : ("{\"d\":\"{\\\"trial_ver\\\":" + version + "}\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The value for GameCons.STATUS_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/status?qudao=";
    }

    public void stop() {
        server.stop(0);
    }
}
