package importers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * In-process server for the tests: it answers each path with the body a test put in bodies, or
 * 404, and points the three site settings at itself.
 */
public final class TestSites implements AutoCloseable {

    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final String url;
    private final HttpServer server;

    public TestSites() throws IOException {
        // Port 0 takes a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // Length -1 tells the server there is no body. Writing the empty array before close
            // adds nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        // These are JVM-wide properties that close never resets, so importers always reach the
        // most recently started server.
        Stream.of("github.url", "snyk.url", "nodesecurity.url").forEach(name -> System.setProperty(name, url));
    }

    /** A commits API answer, newest first; each html_url is the site's url, "/commit/" and the sha. */
    public String commits(String... shas) {
        // The first sha is the head commit, as in the real commits order.
        return Stream.of(shas).map(sha -> "{\"sha\":\"" + sha + "\",\"html_url\":\"" + url + "/commit/" + sha + "\"}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    public static String page(String... hrefs) {
        // The hrefs stay relative, and the importers resolve them against url.
        return Stream.of(hrefs).map(href -> "<a href=\"" + href + "\">item</a>")
                .collect(Collectors.joining("\n", "<html><body>", "</body></html>"));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
