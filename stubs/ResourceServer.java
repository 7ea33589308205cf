// STAND-IN: this file is a test stand-in, not part of KegHier.
// It stands in for the KEGG resource server www.genome.jp (kegg/files, kegg/catalog,
// kegg/brite, kegg-bin/show_htext_list) and for the KEGG SOAP API at soap.genome.jp
// (btit calls to /keggapi/request_v6.2.cgi). All answers are computed from the data folder.
//
// Run: java stubs/ResourceServer.java [port] [data dir]     (defaults: 8089, stubs/data)
// Works both as ResourceServer=http://127.0.0.1:PORT/ and as the JVM http proxy.
//
// Note: com.sun.net.httpserver (JDK 17.0.21) answers 400 to any request target that starts
// with "//" before a handler sees it. So the public port is a small relay that collapses the
// leading slashes of the request line and pipes the connection to the HttpServer on an
// internal port. Every response carries "Connection: close", so one connection = one request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceServer {
    static final Charset SJIS = Charset.forName("Shift_JIS");
    static final Pattern ENTRY = Pattern.compile("^[A-Z] *(.*)$");
    static final Pattern QUERY = Pattern.compile("<string[^>]*>([^<]*)</string>");
    static Path dataDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ResourceServer::handle);
        server.start();
        int inner = server.getAddress().getPort();
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket c = front.accept();
                    new Thread(() -> relay(c, inner)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        System.out.println("ResourceServer listening on 127.0.0.1:" + port + " serving " + dataDir);
    }

    // Copies one connection to the internal HttpServer, rewriting "GET //a HTTP/1.1" to "GET /a HTTP/1.1".
    static void relay(Socket c, int inner) {
        try (c; Socket b = new Socket("127.0.0.1", inner)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1 && ch != '\n') line.write(ch);
            String first = line.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+) /+", "$1 /");
            b.getOutputStream().write((first + "\n").getBytes(StandardCharsets.ISO_8859_1));
            new Thread(() -> {
                try {
                    in.transferTo(b.getOutputStream());
                    b.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed
                }
            }).start();
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // client or server closed the connection
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain; charset=UTF-8", "server error\n".getBytes(StandardCharsets.UTF_8));
        }
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.close();
    }

    static int route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/+", "/");
        if (path.equals("/keggapi/request_v6.2.cgi")) {
            if (!method.equals("POST")) return send(ex, 405, "text/plain; charset=UTF-8", new byte[0]);
            return btit(ex);
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return send(ex, 405, "text/plain; charset=UTF-8", new byte[0]);
        }
        if (path.equals("/kegg-bin/show_htext_list")) {
            return htextList(ex, param(uri.getRawQuery(), "org"));
        }
        return serveFile(ex, path);
    }

    // ---- GET of a file under the data dir ----
    static int serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        for (String seg : rel.split("/")) {
            if (seg.equals("..")) return notFound(ex);
        }
        Path file = dataDir.resolve(rel).normalize();
        if (!file.startsWith(dataDir)) return notFound(ex);
        if (!Files.isRegularFile(file)) {
            // kegg/brite/br08901.keg -> kegg/brite/br/br08901.keg
            Path brite = dataDir.resolve("kegg/brite");
            String name = file.getFileName() == null ? "" : file.getFileName().toString();
            Matcher m = Pattern.compile("^([a-zA-Z]+)").matcher(name);
            if (brite.equals(file.getParent()) && m.find()) {
                file = brite.resolve(m.group(1)).resolve(name).normalize();
            }
        }
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) return notFound(ex);
        return send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(file));
    }

    // ---- /kegg-bin/show_htext_list?org=code ----
    static int htextList(HttpExchange ex, String org) throws IOException {
        if (org == null || !org.matches("[a-z]+")) return notFound(ex);
        Path dir = dataDir.resolve("kegg/brite").resolve(org);
        StringBuilder out = new StringBuilder();
        if (Files.isDirectory(dir)) {
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) {
                files = s.filter(p -> p.getFileName().toString().endsWith(".keg"))
                         .sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                String name = f.getFileName().toString();
                name = name.substring(0, name.length() - ".keg".length());
                out.append(name).append('\t').append(title(f)).append('\n');
            }
        }
        return send(ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String title(Path keg) throws IOException {
        for (String line : Files.readAllLines(keg, StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) return stripTags(line.substring(1)).trim();
        }
        return "";
    }

    // ---- SOAP btit ----
    static int btit(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), SJIS);
        Matcher m = QUERY.matcher(body);
        String query = m.find() ? unescape(m.group(1)).trim() : "";
        String ret = "";
        if (!query.isEmpty()) {
            // Everything after the first colon is treated as one id, so a space-separated list of
            // several entries finds no title in this stub and returns empty, unlike the public
            // btit, which looks up each listed entry.
            String id = query.substring(query.indexOf(':') + 1);
            String t = findTitle(id);
            if (t != null) ret = escape(query + " " + t);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<SOAP-ENV:Body><ns1:btitResponse xmlns:ns1=\"SOAP/KEGG\">"
            + "<return>" + ret + "</return>"
            + "</ns1:btitResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
        return send(ex, 200, "text/xml; charset=Shift_JIS", xml.getBytes(SJIS));
    }

    // Scans every .keg file under kegg/brite (sorted) for an entry whose first word is id.
    static String findTitle(String id) throws IOException {
        Path brite = dataDir.resolve("kegg/brite");
        if (id.isEmpty() || !Files.isDirectory(brite)) return null;
        List<Path> files;
        try (Stream<Path> s = Files.walk(brite)) {
            files = s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".keg"))
                     .sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                Matcher m = ENTRY.matcher(line);
                if (!m.matches()) continue;
                String field = stripTags(m.group(1).split("\t", -1)[0]).trim();
                String[] parts = field.split("\\s+", 2);
                if (parts[0].equals(id)) return parts.length > 1 ? parts[1].trim() : "";
            }
        }
        return null;
    }

    // ---- helpers ----
    static String param(String rawQuery, String key) {
        if (rawQuery == null) return null;
        for (String kv : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (k.equals(key)) return i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static String stripTags(String s) {
        return s.replaceAll("<[^>]*>", "");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "text/plain; charset=UTF-8", "Not Found\n".getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        return status;
    }
}
