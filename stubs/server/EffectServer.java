// Stand-in for the face-effect server, which can't be had here: a small program of its own, not
// part of the app. POST /effect takes the form fields styleId and image (Base64), stores the
// image and answers JSON whose ResultUrl points at the stored copy; GET /images/<name> serves it.
// It applies no effect. Run: java stubs/server/EffectServer.java [port]   (default 8866)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class EffectServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        Path store = Files.createTempDirectory("effects");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/effect", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            byte[] image;
            try {
                image = Base64.getDecoder().decode(form.getOrDefault("image", ""));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0 || !form.containsKey("styleId")) {
                answer(exchange, 200, "{\"Error\":\"no image or style\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String name = System.nanoTime() + ".jpg";
            Files.write(store.resolve(name), image);
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + name;
            String json = "{\"ResultUrl\":\"" + url + "\",\"StyleId\":" + Long.parseLong(form.get("styleId")) + "}";
            System.out.println("style " + form.get("styleId") + ", " + image.length + " bytes -> " + url);
            answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/images/", exchange -> {
            Path file = store.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) answer(exchange, 200, Files.readAllBytes(file), "image/jpeg");
            else answer(exchange, 404, new byte[0], "text/plain");
        });
        server.start();
        System.out.println("effect server on http://localhost:" + port + "/");
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
