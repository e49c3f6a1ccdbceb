/*
 * Stand-in for the three sites that the importers read: the GitHub commits API, the Snyk
 * vulnerability page and the Node Security advisories page. Run it as
 * "java stubs/AdvisoryServer.java PORT DATA_DIR"; it serves on localhost and reads DATA_DIR at
 * every request, one item a line, newest first:
 *   GET /repos/OWNER/REPO/commits  from DATA_DIR/github/OWNER/REPO.txt (commit shas), as JSON
 *   GET /vuln/                     from DATA_DIR/snyk.txt (ids such as npm:lodash:20180130)
 *   GET /advisories                from DATA_DIR/nodesecurity.txt (advisory numbers)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AdvisoryServer {

    private static final Pattern COMMITS = Pattern.compile("/repos/([^/]+)/([^/]+)/commits");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher commits = COMMITS.matcher(path);
            if (commits.matches()) {
                Path file = data.resolve("github").resolve(commits.group(1)).resolve(commits.group(2) + ".txt");
                // html_url points back at this server. The GitHub API gives the commit's page on
                // GitHub, pages its results, and sends far more fields than sha and html_url.
                String base = "http://localhost:" + port + "/" + commits.group(1) + "/" + commits.group(2) + "/commit/";
                send(exchange, file, "application/json", "[", ",", "]",
                        sha -> "{\"sha\":\"" + sha + "\",\"html_url\":\"" + base + sha + "\"}");
            } else if (path.equals("/vuln/")) {
                send(exchange, data.resolve("snyk.txt"), "text/html", "<html><body>\n", "\n", "\n</body></html>",
                        id -> "<a href=\"/vuln/" + id + "\">" + id + "</a>");
            } else if (path.equals("/advisories")) {
                send(exchange, data.resolve("nodesecurity.txt"), "text/html", "<html><body>\n", "\n",
                        "\n</body></html>", n -> "<a href=\"/advisories/" + n + "\">Advisory " + n + "</a>");
            } else {
                notFound(exchange);
            }
        });
        server.start();
        System.out.println("Advisory stand-in on http://localhost:" + port + " reading " + data);
    }

    /** Answers with the file's items, each formatted by item, or 404 where there is no such file. */
    private static void send(HttpExchange exchange, Path file, String type, String open, String separator,
                             String close, Function<String, String> item) throws IOException {
        if (!Files.isRegularFile(file)) {
            notFound(exchange);
            return;
        }
        byte[] body = Files.readAllLines(file).stream().map(String::trim).filter(line -> !line.isEmpty())
                .map(item).collect(Collectors.joining(separator, open, close)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
