/*
 * Stand-in for the radio's provider servers, which can't be had here: the devapi (promocao.php,
 * status.php, versao.php) and the contact service (contato_radio_salvar.php). One HTTPS server on
 * 127.0.0.1:443 answers for every host in stubs/hosts, from the records in stubs/data.tsv, and keeps
 * each accepted contact in .stand-in/contatos.tsv. At start it makes its certificate with the JDK's
 * keytool in .stand-in/keystore.p12, which the app's JVM takes as its trust store.
 * The status is a licence check: this stand-in always refuses it.
 * Start from the project's root: java stubs/ProviderStandIn.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProviderStandIn {

    static final Path HOME = Path.of(".stand-in");
    static final char[] PASSWORD = "stand-in".toCharArray();

    public static void main(String[] args) throws Exception {
        Files.createDirectories(HOME);
        Files.deleteIfExists(HOME.resolve("ready"));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/promocao.php", exchange -> promotions(exchange, form(exchange)));
        server.createContext("/versao.php", exchange -> version(exchange, form(exchange)));
        server.createContext("/status.php", exchange -> answer(exchange, 200, "{\"status\":0}"));
        server.createContext("/contato_radio_salvar.php", exchange -> contact(exchange, form(exchange)));
        server.start();
        Files.writeString(HOME.resolve("ready"), "");
        System.out.println("provider stand-in on https://127.0.0.1:443");
    }

    /** A new key and certificate for every host the hosts file maps. */
    static KeyManager[] keys() throws Exception {
        Path store = HOME.resolve("keystore.p12");
        Files.deleteIfExists(store);
        String[] hosts = Files.readString(Path.of("stubs/hosts")).trim().split("\\s+");
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 1; i < hosts.length; i++) {
            san.append(i > 1 ? "," : "").append("dns:").append(hosts[i]);
        }
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=" + hosts[1], "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(PASSWORD))
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store.toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        return factory.getKeyManagers();
    }

    /** The records of one kind for one client, each its fields after kind and client. */
    static List<String[]> records(String kind, String client) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data.tsv"))) {
            String[] fields = line.split("\t");
            if (fields.length > 2 && fields[0].equals(kind) && fields[1].equals(client)) {
                found.add(Arrays.copyOfRange(fields, 2, fields.length));
            }
        }
        return found;
    }

    static void promotions(HttpExchange exchange, Map<String, String> form) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] promotion : records("promocao", form.getOrDefault("cliente", ""))) {
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"titulo\":").append(quote(promotion[0]))
                    .append(",\"descricao\":").append(quote(promotion[1]))
                    .append(",\"validade\":").append(quote(promotion[2])).append('}');
        }
        answer(exchange, 200, json.append(']').toString());
    }

    static void version(HttpExchange exchange, Map<String, String> form) throws IOException {
        int newest = 0;
        for (String[] version : records("versao", form.getOrDefault("cliente", ""))) {
            newest = Math.max(newest, Integer.parseInt(version[0]));
        }
        answer(exchange, newest > 0 ? 200 : 404, "{\"versao\":" + newest + "}");
    }

    /** Keeps a contact that names who sends it, to whom and what, and refuses any other. */
    static void contact(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (String field : new String[] {"nome", "email", "mensagem", "cliente"}) {
            if (form.getOrDefault(field, "").isBlank()) {
                answer(exchange, 400, "{\"sucesso\":false,\"erro\":" + quote("falta " + field) + "}");
                return;
            }
        }
        Files.writeString(HOME.resolve("contatos.tsv"), new TreeMap<>(form).toString().replace('\n', ' ') + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        answer(exchange, 200, "{\"sucesso\":true}");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
