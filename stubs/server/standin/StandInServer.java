// Stand-in for the operator's web service (https://app.operadora.example/ponteAppWS/...), for the
// tests and the start command: NOT the real server. A small HTTPS server (JDK HttpsServer + Jackson)
// that answers every path the app's webservice/ classes call, computing each answer from the request
// and its in-memory data (loaded from stubs/server/seed.json; see Operadora for the answers).
// No SMS, e-mail or card charge leaves this machine.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code java standin.StandInServer KEYSTORE.p12 PASSWORD SEED.json [PORT] [HOST]}, or the
 * system properties standin.keystore, standin.password, standin.seed, standin.port (default 443),
 * standin.host (default 127.0.0.1). Arguments win over properties.
 */
public final class StandInServer {

    static final String BASE = "/ponteAppWS/";
    private static final ObjectMapper JSON = new ObjectMapper();

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        String keystore = setting(args, 0, "standin.keystore", null);
        String password = setting(args, 1, "standin.password", null);
        String seed = setting(args, 2, "standin.seed", null);
        int port = Integer.parseInt(setting(args, 3, "standin.port", "443"));
        String host = setting(args, 4, "standin.host", "127.0.0.1");
        if (keystore == null || password == null || seed == null) {
            System.err.println("usage: StandInServer KEYSTORE.p12 PASSWORD SEED.json [PORT] [HOST]");
            System.exit(2);
        }
        Operadora operadora = new Operadora(Path.of(seed));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> handle(operadora, exchange));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.err.println("stand-in web service (not the real server) on https://" + host + ":" + port + BASE);
    }

    private static String setting(String[] args, int index, String property, String fallback) {
        if (args.length > index && !args[index].isEmpty()) return args[index];
        return System.getProperty(property, fallback);
    }

    private static void handle(Operadora operadora, HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 500;
        try (exchange) {
            Operadora.Answer answer;
            if (path == null || !path.startsWith(BASE)) {
                answer = new Operadora.Answer(404, Operadora.resposta("N", "Recurso não encontrado.", null));
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    // a form body writes a space as '+'
                    parse(new String(body, StandardCharsets.UTF_8).replace("+", "%20"), params);
                }
                try {
                    if (!path.startsWith(BASE + "stub/")) Thread.sleep(operadora.atraso);
                    answer = operadora.answer(method, path.substring(BASE.length()), params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = new Operadora.Answer(500, Operadora.resposta("N", "Erro interno do stand-in.", null));
                }
            }
            status = answer.code();
            byte[] bytes = JSON.writeValueAsBytes(answer.body());
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            System.err.println("stand-in: " + method + " " + path + " failed: " + e);
        } finally {
            // one line per request: method, path and status; never the query (tokens, card data)
            System.err.println("stand-in: " + method + " " + path + " -> " + status);
        }
    }

    /** Splits a query or form body; percent-escapes are decoded, '+' stays as it is (Spring's encode()). */
    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) into.putIfAbsent(name, value);
        }
    }

    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException malformed) {
            return text;
        }
    }
}
