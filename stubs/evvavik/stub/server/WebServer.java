package evvavik.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the project's web server, which cannot be had: registration, language packs,
 * backups, push pairing and messages. It runs on the JDK's built-in HTTP server on this machine
 * (127.0.0.1, PORT, the address that R.string.SERVER_URI names) and answers from what it has been
 * sent, or given by a test:
 * <ul>
 * <li>PUT /user/&lt;email&gt; keeps the registration's fields (200, or 409 when the email is
 * known); POST /query answers with the registration whose fields hold every field of the query
 * (404 "Not Found" otherwise); POST /resend answers 200 for a known registration;
 * GET /models/&lt;name&gt; answers &lt;model&gt;name&lt;/model&gt;.</li>
 * <li>GET /lang/index.xml lists the packs placed with putLangPack; GET /lang/&lt;type&gt;.zip
 * serves one.</li>
 * <li>POST /backup (id, password) serves the backup placed with putBackup.</li>
 * <li>GET /push/source/&lt;code&gt; names the source that addSource gave that code; POST /push/pair
 * (code) gives an id and secret; POST /push/check (id, secret) answers OK or FAIL;
 * POST /push/message (id, secret, text[, date]) keeps the message.</li>
 * <li>POST /line (slot, text) keeps a message to be passed on to LINE.</li>
 * </ul>
 * Every request is kept in received(); stop() forgets everything.
 */
public class WebServer {
    public static final int PORT = 18089;

    /** One request as the server got it. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String body;

        Hit(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static final List<Hit> received = new ArrayList<>();
    private static final List<String> messages = new ArrayList<>();
    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private static final Map<Integer, String> langNames = new LinkedHashMap<>();
    private static final Map<Integer, byte[]> langPacks = new LinkedHashMap<>();
    private static final Map<String, String> backupPasswords = new LinkedHashMap<>();
    private static final Map<String, byte[]> backups = new LinkedHashMap<>();
    private static final Map<String, String> sources = new LinkedHashMap<>();
    private static final Map<String, String[]> pairs = new LinkedHashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", WebServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        received.clear();
        messages.clear();
        registrations.clear();
        langNames.clear();
        langPacks.clear();
        backupPasswords.clear();
        backups.clear();
        sources.clear();
        pairs.clear();
    }

    public static synchronized List<Hit> received() {
        return new ArrayList<>(received);
    }

    /** The messages accepted, as "source name: [date ]text", or "LINE slot: text". */
    public static synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized void putLangPack(String name, int type, byte[] zip) {
        langNames.put(type, name);
        langPacks.put(type, zip);
    }

    public static synchronized void putBackup(String id, String password, byte[] zip) {
        backupPasswords.put(id, password);
        backups.put(id, zip);
    }

    /** Registers a push source (the phone that gets the messages); returns its pairing code. */
    public static synchronized String addSource(String name) {
        String code = String.valueOf(100001 + sources.size());
        sources.put(code, name);
        return code;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        received.add(new Hit(method, path, body));
        Map<String, String> fields = fields(body);

        int status = 404;
        String type = "text/plain; charset=UTF-8";
        byte[] reply = "Not Found".getBytes(StandardCharsets.UTF_8);
        String xml = null;
        String key = method + " " + path;
        if (key.startsWith("PUT /user/")) {
            if (registrations.containsKey(path.substring(6))) {
                status = 409;
            } else {
                registrations.put(path.substring(6), fields);
                status = 200;
            }
            xml = "<message><code>" + status + "</code></message>";
        } else if (key.equals("POST /query") || key.equals("POST /resend")) {
            for (Map<String, String> reg : registrations.values()) {
                if (reg.entrySet().containsAll(fields.entrySet())) {
                    xml = key.equals("POST /query") ? toXml("registration", reg) : "<message><code>200</code></message>";
                    break;
                }
            }
        } else if (key.startsWith("GET /models/")) {
            xml = "<device><model>" + escape(path.substring(8)) + "</model></device>";
        } else if (key.equals("GET /lang/index.xml")) {
            StringBuilder index = new StringBuilder("<languages>");
            for (Map.Entry<Integer, String> lang : langNames.entrySet()) {
                index.append("<language><name>").append(escape(lang.getValue())).append("</name><url>http://")
                        .append(ex.getRequestHeaders().getFirst("Host")).append("/lang/").append(lang.getKey())
                        .append(".zip</url><type>").append(lang.getKey()).append("</type></language>");
            }
            xml = index.append("</languages>").toString();
        } else if (key.startsWith("GET /lang/") && path.endsWith(".zip")) {
            byte[] pack = langPacks.get(Integer.valueOf(path.substring(6, path.length() - 4)));
            if (pack != null) {
                status = 200;
                type = "application/zip";
                reply = pack;
            }
        } else if (key.equals("POST /backup")) {
            String id = fields.get("id");
            if (backups.containsKey(id) && backupPasswords.get(id).equals(fields.get("password"))) {
                status = 200;
                type = "application/zip";
                reply = backups.get(id);
            }
        } else if (key.startsWith("GET /push/source/")) {
            String name = sources.get(path.substring(13));
            if (name != null) {
                xml = "<source><name>" + escape(name) + "</name></source>";
            }
        } else if (key.equals("POST /push/pair")) {
            if (sources.containsKey(fields.get("code"))) {
                String id = "pair" + (pairs.size() + 1);
                String secret = UUID.randomUUID().toString();
                pairs.put(id, new String[]{secret, fields.get("code")});
                xml = "<pair><id>" + id + "</id><secret>" + secret + "</secret></pair>";
            }
        } else if (key.equals("POST /push/check") || key.equals("POST /push/message")) {
            String[] pair = pairs.get(fields.get("id"));
            boolean known = pair != null && pair[0].equals(fields.get("secret"));
            if (known && key.equals("POST /push/message")) {
                String date = fields.get("date");
                messages.add(sources.get(pair[1]) + ": " + (date == null ? "" : date + " ") + fields.get("text"));
            }
            status = known ? 200 : 403;
            reply = (known ? "OK" : "FAIL").getBytes(StandardCharsets.UTF_8);
        } else if (key.equals("POST /line")) {
            messages.add("LINE " + fields.get("slot") + ": " + fields.get("text"));
            status = 200;
            reply = "OK".getBytes(StandardCharsets.UTF_8);
        }
        if (xml != null) {
            if (status == 404) {
                status = 200;
            }
            type = "text/xml; charset=UTF-8";
            reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The text of each element of an XML body that holds no other element; empty when not XML. */
    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body))).getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.getElementsByTagName("*").getLength() == 0) {
                    fields.put(e.getTagName(), e.getTextContent());
                }
            }
        } catch (Exception e) {
            // not XML: no fields
        }
        return fields;
    }

    private static String toXml(String root, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            xml.append('<').append(f.getKey()).append('>').append(escape(f.getValue()))
                    .append("</").append(f.getKey()).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            all.write(buf, 0, n);
        }
        return all.toByteArray();
    }
}
