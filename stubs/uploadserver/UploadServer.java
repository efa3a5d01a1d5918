// Stand-in for the avatar upload server: POST /upload?name=N stores the body as N and answers
// {"retCode":0,"url":...}; GET /files/N serves the stored file back.
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class UploadServer {

    public static HttpServer start(int port) throws IOException {
        final Path dir = Files.createTempDirectory("uploads");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", exchange -> {
            String name = Path.of(exchange.getRequestURI().getQuery().replaceFirst("^name=", "")).getFileName().toString();
            Files.write(dir.resolve(name), exchange.getRequestBody().readAllBytes());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
            answer(exchange, 200, ("{\"retCode\":0,\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = dir.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.exists(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("UploadServer on http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
    }
}
