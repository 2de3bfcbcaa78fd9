/*
 * Stand-in for the app's own servers (content, community, characters, user and config servers: the hosts of
 * FlavorConfig, ServerUrl, OldServerUrl and the other server-URL classes), which can't be had here. A plain HTTP
 * server (JDK com.sun.net.httpserver) that answers each request from the data files under its data folder
 * (stubs/server/data): for a request path /a/b it answers, in this order,
 *   data/a/b/<name>=<value>.json   for the first query, form or JSON body parameter that has such a file (one item
 *                                  of several: a book id, comment id, page number, ...), or data/a/b/<name>=<value>
 *                                  where the item's answer is no JSON (a book's chapter download),
 *   data/a/b                       where that is a file (chapter texts, downloads),
 *   data/a/b.json,
 *   data/_empty.json               (what the callers take as an empty result).
 * Start: java -cp target/classes server.StandInServer [port [data folder]]; then set the app's setting
 * reader.server (a system property, see com.ixlefen.networking.http.ServerSetting) to the address it prints.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements AutoCloseable {
    /** Each request as "METHOD /path?query", its body and its headers, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final List<Headers> headers = new CopyOnWriteArrayList<>();
    /** A JSON body's "name": value pairs whose value is a string or a number (the ids a request names). */
    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");
    private final File data;
    private final HttpServer server;

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base address to give the app's setting. */
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        try (InputStream body = exchange.getRequestBody()) {
            body.transferTo(in);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String body = in.toString(StandardCharsets.UTF_8);
        // the body and headers first: a request that a caller sees has its body and headers at the same index
        headers.add(exchange.getRequestHeaders());
        bodies.add(body);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        List<String> params = new ArrayList<>();
        params.addAll(split(query));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.addAll(split(body));
        } else if (type != null && type.startsWith("application/json")) {
            Matcher field = JSON_FIELD.matcher(body);
            while (field.find()) {
                params.add(field.group(1) + "=" + (field.group(2) != null ? field.group(2) : field.group(3)));
            }
        }
        File file = find(exchange.getRequestURI().getPath(), params);
        byte[] out = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type",
                file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private File find(String path, List<String> params) {
        String name = path.replaceAll("/+$", "").replaceAll("^/+", "");
        if (!name.isEmpty() && !name.contains("..")) {
            for (String param : params) {
                File item = new File(data, name + "/" + param + ".json");
                if (item.isFile()) {
                    return item;
                }
                File download = new File(data, name + "/" + param);
                if (download.isFile()) {
                    return download;
                }
            }
            File plain = new File(data, name);
            if (plain.isFile()) {
                return plain;
            }
            File json = new File(data, name + ".json");
            if (json.isFile()) {
                return json;
            }
        }
        return new File(data, "_empty.json");
    }

    private static List<String> split(String query) {
        List<String> out = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8) + "="
                            + URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("reader.server=" + new StandInServer(port, data).address());
    }
}
