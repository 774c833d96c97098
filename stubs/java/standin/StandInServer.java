/*
 * Stand-in for the services the SDKs talk to (not reachable here), as one small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver):
 *   /sdk/api.htm       the payment API: service=product.list answers the products of the catalog
 *                      file it is given; service=order.pay answers every order unpaid.
 *   /sdk/logv3.htm     the log server: prints each batch it receives and keeps it.
 *   /httpdns/request   the HTTP-DNS servers: answers "200`host_ip" from the hosts file it is given
 *                      ("ip name..." lines), "404`host_empty" for a name it lacks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    private final HttpServer server;
    private final Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();
    private final List<String> logBatches = new CopyOnWriteArrayList<String>();
    private final AtomicInteger orders = new AtomicInteger();

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    public static StandInServer start(int port, String catalogPath, String dnsHostsPath) throws IOException {
        final String catalog = new String(Files.readAllBytes(Paths.get(catalogPath)), StandardCharsets.UTF_8).trim();
        final Map<String, String> hosts = readHosts(dnsHostsPath);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StandInServer standIn = new StandInServer(http);
        standIn.serve("/sdk/api.htm", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(readBody(exchange));
                String service = form.get("service");
                if ("product.list".equals(service)) {
                    answer(exchange, 200, "{\"code\":1,\"products\":" + catalog + "}");
                } else if ("order.pay".equals(service)) {
                    String tradeId = "T" + standIn.orders.incrementAndGet();
                    answer(exchange, 200, "{\"code\":0,\"status\":\"unpaid\",\"tradeId\":\"" + tradeId
                            + "\",\"message\":\"order " + tradeId + " is not paid\"}");
                } else {
                    answer(exchange, 200, "{\"code\":-4,\"message\":\"unknown service\"}");
                }
            }
        });
        standIn.serve("/sdk/logv3.htm", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String batch = readBody(exchange);
                System.out.println("log server received: " + batch);
                standIn.logBatches.add(batch);
                answer(exchange, 200, "ok");
            }
        });
        standIn.serve("/httpdns/request", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = "";
                for (String field : readBody(exchange).split("`")) {
                    if (field.startsWith("d=")) {
                        int end = field.indexOf('_');
                        host = end < 0 ? field.substring(2) : field.substring(2, end);
                    }
                }
                String ip = hosts.get(host);
                answer(exchange, 200, ip == null ? "404`" + host + "_empty" : "200`" + host + "_" + ip);
            }
        });
        http.start();
        return standIn;
    }

    /**
     * Serves a path with the given handler, in place of the one it had.
     */
    public synchronized void serve(String path, HttpHandler handler) {
        if (handlers.containsKey(path)) {
            server.removeContext(path);
        }
        server.createContext(path, handler);
        handlers.put(path, handler);
    }

    public synchronized HttpHandler handler(String path) {
        return handlers.get(path);
    }

    public List<String> logBatches() {
        return logBatches;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readHosts(String path) throws IOException {
        Map<String, String> hosts = new HashMap<String, String>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                hosts.put(words[i], words[0]);
            }
        }
        return hosts;
    }

    public static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
