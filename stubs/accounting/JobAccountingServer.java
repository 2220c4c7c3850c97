/*
 * Stand-in of the job accounting server, which can't be had here. It answers the operations the
 * billing popup calls, from the data folder it is given:
 *   datacache.xml  the data cache served by GetDataCacheEx (its datacache version is APLRef)
 *   users.xml      each User with department and favourite Projects, as GetUserFavorites replies
 *   jobs.xml       the pending print jobs, <activity> elements read afresh on each request
 * Favourites, quick selects and billed jobs are kept in memory; billed jobs are also appended to
 * billed.log in the log folder (the temp folder when none is given). Plain ServerSocket, since the
 * client reads the UDRef and APLRef headers by exact name.
 *
 *   java stubs/accounting/JobAccountingServer.java PORT DATADIR [LOGDIR]
 */
package accounting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JobAccountingServer {

    static final String SUCCESS = "<reply status=\"success\"></reply>";
    static final Pattern ACTIVITY = Pattern.compile("<activity\\s.*?</activity>", Pattern.DOTALL);
    static final Pattern USER = Pattern.compile("<User\\s.*?</User>", Pattern.DOTALL);

    final Path dataDir;
    final Path logFile;
    ServerSocket socket;
    /** user name to the whitespace-free <User> element of its favourites */
    public final Map<String, String> favourites = new ConcurrentHashMap<>();
    /** user name to quick select index to its <quick_select/> element */
    public final Map<String, Map<String, String>> quickSelects = new ConcurrentHashMap<>();
    /** job id to the billing the client sent */
    public final Map<String, String> billed = new ConcurrentHashMap<>();
    public final Map<String, String> clients = new ConcurrentHashMap<>();

    public JobAccountingServer(Path dataDir, Path logDir) throws IOException {
        this.dataDir = dataDir;
        this.logFile = logDir.resolve("billed.log");
        Matcher m = USER.matcher(read("users.xml"));
        while (m.find()) {
            String user = m.group().replaceAll(">\\s+<", "><");
            favourites.put(attribute(user, "name"), user);
        }
    }

    public static void main(String[] args) throws Exception {
        Path logDir = Path.of(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir"));
        int port = new JobAccountingServer(Path.of(args[1]), logDir).start(Integer.parseInt(args[0]));
        System.out.println("job accounting server stand-in on port " + port + ", billed jobs in " + logDir.resolve("billed.log"));
        Thread.currentThread().join();
    }

    /** Listens on the port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        socket = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name));
    }

    static String attribute(String element, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(element);
        return m.find() ? m.group(1) : "";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            String requestLine = line(in);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            String target = requestLine.split(" ")[1];
            String query = target.substring(target.indexOf('?') + 1);
            String operation = query.split("&")[0];
            Map<String, String> params = new HashMap<>();
            if (query.contains("&")) {
                for (String p : query.substring(query.indexOf('&') + 1).split(":")) {
                    String[] kv = p.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            System.out.println(requestLine.split(" ")[0] + " " + operation + " " + params);
            Map<String, String> replyHeaders = new HashMap<>();
            String reply = answer(operation, params, headers, new String(body, StandardCharsets.UTF_8), client, replyHeaders);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\n");
            head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n");
            replyHeaders.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            OutputStream out = client.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    String answer(String operation, Map<String, String> params, Map<String, String> headers, String body,
                  Socket client, Map<String, String> replyHeaders) throws Exception {
        String user = headers.getOrDefault("username", params.getOrDefault("user", ""));
        switch (operation) {
            case "RegisterClient":
                clients.put(attribute(body, "name"), body);
                return SUCCESS;
            case "GetDataCacheEx": {
                String cache = read("datacache.xml");
                String version = attribute(cache.substring(cache.indexOf("<datacache")), "version");
                replyHeaders.put("UDRef", Integer.toHexString(userFavourites(user).hashCode()));
                replyHeaders.put("APLRef", version);
                return version.equals(params.get("ver")) ? "<reply status=\"current\"></reply>" : cache;
            }
            case "GetPendingJobsForUser": {
                String host = headers.getOrDefault("Host", "localhost").replaceFirst(":\\d+$", "");
                StringBuilder xml = new StringBuilder("<activities name=\"" + escape(host) + "\" ip=\""
                        + client.getLocalAddress().getHostAddress() + "\" port=\"" + client.getLocalPort() + "\">");
                Matcher m = ACTIVITY.matcher(read("jobs.xml"));
                while (m.find()) {
                    if (attribute(m.group(), "username").equals(user) && !billed.containsKey(attribute(m.group(), "id"))) {
                        xml.append(m.group());
                    }
                }
                return xml.append("</activities>").toString();
            }
            case "UpdateAbacusActivity":
                return bill(body);
            case "GetUserFavorites":
                return "<reply status=\"success\">" + userFavourites(user) + "</reply>";
            case "SaveUserFavorites":
                favourites.put(attribute(body, "name"), body);
                return SUCCESS;
            case "DownloadUserPreferences":
                return "<user_preferences name=\"" + escape(user) + "\"><quick_select_list>"
                        + String.join("", quickSelects.getOrDefault(user, Map.of()).values())
                        + "</quick_select_list></user_preferences>";
            case "UploadUserPreferences": {
                String name = attribute(body, "name");
                Matcher m = Pattern.compile("<quick_select\\s[^>]*/>").matcher(body);
                while (m.find()) {
                    quickSelects.computeIfAbsent(name, k -> new TreeMap<>()).put(attribute(m.group(), "index"), m.group());
                }
                return SUCCESS;
            }
            default:
                return "<reply status=\"failed\" error=\"unknown operation\"></reply>";
        }
    }

    String userFavourites(String user) {
        return favourites.getOrDefault(user, "<User name=\"" + escape(user) + "\" department=\"\"><Projects></Projects></User>");
    }

    /** Bills each accepted activity of the uploaded XML, or fails when one names no known job. */
    synchronized String bill(String body) throws Exception {
        String jobs = read("jobs.xml");
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            if (!jobs.contains(" id=\"" + ((Element) activities.item(i)).getAttribute("id") + "\"")) {
                return "<reply status=\"failed\" error=\"unknown job\"></reply>";
            }
        }
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            String id = activity.getAttribute("id");
            if (!"accepted".equals(activity.getAttribute("status"))) {
                continue;
            }
            Element billing = (Element) activity.getElementsByTagName("billing").item(0);
            StringBuilder line = new StringBuilder("job=" + id);
            for (String a : new String[] {"projectnumber", "phasenumber", "billcodename", "medianame", "notes"}) {
                line.append(' ').append(a).append('=').append(billing.getAttribute(a));
            }
            NodeList fields = billing.getElementsByTagName("field");
            for (int j = 0; j < fields.getLength(); j++) {
                Element field = (Element) fields.item(j);
                line.append(" field:").append(field.getAttribute("id")).append('=').append(field.getAttribute("value"));
            }
            billed.put(id, line.toString());
            log.append(line).append('\n');
        }
        Files.writeString(logFile, log, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return SUCCESS;
    }
}
