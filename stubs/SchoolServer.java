/*
 * Stand-in for the school's web server (the PHP scripts behind the app's URLs), which can't be had here.
 * A JDK HttpServer on 127.0.0.1 that answers by the script's file name, whatever the host or folder, from data
 * held in memory and loaded from a data file (escola.txt). Runs and tests reach it as the JVM's HTTP proxy.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

    public final Map<String, String> centres = new LinkedHashMap<>();
    /** telèfon → centres on està registrat */
    public final Map<String, List<String>> registres = new ConcurrentHashMap<>();
    /** telèfon → el que va enviar register.php (regId, nom, usu_pk, telefon) */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    /** centre, id, data, remitent, demanaresposta, img, desc */
    public final List<String[]> comunicats = new ArrayList<>();
    /** centre, data, datafi, img, desc */
    public final List<String[]> agenda = new ArrayList<>();
    /** "telèfon/comunicat" → "1" un cop llegit */
    public final Map<String, String> llegits = new ConcurrentHashMap<>();
    /** "telèfon/comunicat" → resposta */
    public final Map<String, String> respostes = new ConcurrentHashMap<>();

    private final HttpServer http;

    private SchoolServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "centre": centres.put(f[1], f[2]); break;
                case "registre": registres.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]); break;
                case "comunicat": comunicats.add(java.util.Arrays.copyOfRange(f, 1, 8)); break;
                case "llegit": llegits.put(f[1] + "/" + f[2], "1"); break;
                case "resposta": respostes.put(f[1] + "/" + f[2], f[3]); break;
                case "agenda": agenda.add(java.util.Arrays.copyOfRange(f, 1, 6)); break;
                default: throw new IOException("Línia desconeguda: " + line);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the data file and points the JVM's HTTP proxy at it. */
    public static SchoolServer start(String dataFile) throws IOException {
        SchoolServer server = new SchoolServer(dataFile);
        server.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1);
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        }
        String tel = p.getOrDefault("tel", "");
        StringBuilder out = new StringBuilder();
        switch (script) {
            case "get_centres.php":
                centresJson(out, new ArrayList<>(centres.keySet()));
                break;
            case "get_centres_usu.php":
                centresJson(out, registres.getOrDefault(tel, new ArrayList<>()));
                break;
            case "getDades.php":
                out.append("{\"titol\":\"").append(json(centres.getOrDefault(p.get("id"), ""))).append("\"}");
                break;
            case "register.php":
                registrations.put(p.get("telefon"), p);
                List<String> seus = registres.computeIfAbsent(p.get("telefon"), k -> new ArrayList<>());
                if (!seus.contains(p.get("usu_pk"))) seus.add(p.get("usu_pk"));
                out.append("OK");
                break;
            case "llegit.php":
                llegits.put(tel + "/" + p.get("id"), "1");
                out.append("OK");
                break;
            case "resposta.php":
                respostes.put(tel + "/" + p.get("id"), p.getOrDefault("resposta", ""));
                out.append("OK");
                break;
            case "xml_notificacions.php":
                out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<comunicats>");
                for (String[] c : comunicats) {
                    if (!c[0].equals(p.get("usu_pk"))) continue;
                    String clau = tel + "/" + c[1];
                    out.append("<comunicat>");
                    tag(out, "id", c[1]); tag(out, "data", c[2]); tag(out, "desc", c[6]); tag(out, "img", c[5]);
                    tag(out, "llegit", llegits.getOrDefault(clau, "0")); tag(out, "remitent", c[3]);
                    tag(out, "demanaresposta", c[4]); tag(out, "resposta", respostes.getOrDefault(clau, ""));
                    out.append("</comunicat>");
                }
                out.append("</comunicats>");
                break;
            case "xml_agenda.php":
                String cerca = p.getOrDefault("txt_search", "").toLowerCase();
                out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<agendes>");
                for (String[] a : agenda) {
                    if (!a[0].equals(p.get("usu_pk")) || !a[4].toLowerCase().contains(cerca)) continue;
                    out.append("<agenda>");
                    tag(out, "data", a[1]); tag(out, "datafi", a[2]); tag(out, "desc", a[4]); tag(out, "img", a[3]);
                    out.append("</agenda>");
                }
                out.append("</agendes>");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> params(String text, java.nio.charset.Charset charset) {
        Map<String, String> p = new HashMap<>();
        if (text == null) return p;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return p;
    }

    private void centresJson(StringBuilder out, List<String> ids) {
        out.append("{\"categories\":[");
        for (String id : ids) {
            if (out.charAt(out.length() - 1) == '}') out.append(',');
            out.append("{\"id\":").append(id).append(",\"name\":\"").append(json(centres.get(id))).append("\"}");
        }
        out.append("]}");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void tag(StringBuilder out, String name, String text) {
        out.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
