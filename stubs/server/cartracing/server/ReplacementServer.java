/*
 * Replacement server (a stand-in from stubs/, not part of the app). One small program on the JDK's
 * com.sun.net.httpserver that answers on 127.0.0.1 for the app's own server (serverAddr
 * http://www.cartracing.example/ and the fixed hosts www.service.example, www.feedback-host.example,
 * limits.example, www.carsync.example), the weather service (wthrcdn.etouch.cn/WeatherApi?city=),
 * the plate-restriction service and the traffic-violation look-up (peccancy.php), and on https port 443
 * for the Baidu services the com.baidu part calls (openapi.baidu.com: push timers, OAuth app tokens,
 * light-app secret keys, statistics, plugin updates); stubs/hosts points those names here. The build
 * makes its certificate with keytool (target/replacement-server.p12) and the tests trust it
 * (javax.net.ssl.trustStore=target/truststore.p12). It keeps what is posted, in memory and in a JSON file, and answers from it in the
 * forms the app's callers parse.
 *
 * Alone: mvn -B test-compile, then java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes cartracing.server.ReplacementServer
 * (port 80 needs root). Tests: ReplacementServer.start() (the running instance), stop(), and on the
 * instance clear(), add(table, key, value, ...) and rows(table).
 * Tables: owners, garages, links, topics, comments, cars, items, records, fueling, repairs, macinfo,
 * feedback, suggestions, and for Baidu apps (ak, secret), timers, stats.
 * System properties: cartracing.server.port (80); cartracing.server.dir (target), the folder of
 * replacement-server.json; cartracing.server.tables (stubs/server/data), the folder of weather.txt,
 * restriction.txt, version.txt and peccancy.txt; cartracing.server.httpsPort (443);
 * cartracing.server.keystore (target/replacement-server.p12, password "replacement").
 */
package cartracing.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer implements HttpHandler {
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static ReplacementServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final File dataFile, tables;
    private final Map<String, List<Map<String, String>>> data = new TreeMap<>();
    private boolean changed;

    public static synchronized ReplacementServer start() {
        if (running == null) {
            try {
                running = new ReplacementServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Replacement server on " + running.http.getAddress()
                + ", data in " + running.dataFile);
    }

    private ReplacementServer() throws IOException {
        dataFile = new File(System.getProperty("cartracing.server.dir", "target"), "replacement-server.json");
        tables = new File(System.getProperty("cartracing.server.tables", "stubs/server/data"));
        if (dataFile.exists()) {
            Map<?, ?> saved = (Map<?, ?>) parse(Files.readString(dataFile.toPath()), new int[1]);
            for (Map.Entry<?, ?> t : saved.entrySet())
                for (Object row : (List<?>) t.getValue())
                    table((String) t.getKey()).add(strings((Map<?, ?>) row));
        }
        // Listens where stubs/hosts points the app's host names (127.0.0.1).
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.cartracing.example"),
                Integer.getInteger("cartracing.server.port", 80)), 0);
        http.createContext("/", this);
        http.start();
        // The Baidu services' https host, with the certificate the build makes (keytool) and the tests trust.
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("openapi.baidu.com"),
                Integer.getInteger("cartracing.server.httpsPort", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this);
        https.start();
    }

    private static SSLContext tls() throws IOException {
        char[] password = "replacement".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("cartracing.server.keystore",
                "target/replacement-server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
            managers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(managers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Forgets everything held, in memory and in the file. */
    public synchronized void clear() {
        data.clear();
        save();
    }

    /** Adds one row, e.g. add("owners", "tel", "13800000003", "password", "123456", "type", "3"). */
    public synchronized void add(String table, String... keysAndValues) {
        keep(table, fields(keysAndValues));
        save();
    }

    /** A copy of the rows of one table, in the order they were kept. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table(table))
            copy.add(new TreeMap<>(row));
        return copy;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String raw = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (!raw.startsWith("{"))
            form(raw, p);
        String type = TEXT, reply = "";
        byte[] body = null;
        int status = 200;
        try {
            Map<String, String> row;
            switch (ex.getRequestURI().getPath().substring(1)) {
                // accounts: login answers [{"type":n}], a mismatch an empty body
                case "owner_register.php":
                    if (find("owners", "tel", tel(p.get("Tel"))) != null)
                        reply = "用户已存在";
                    else
                        keep("owners", fields("tel", tel(p.get("Tel")), "password", p.get("Password"), "mac", p.get("mac"), "type", "0"));
                    break;
                case "owner_login.php":
                    row = find("owners", "tel", tel(p.get("tel")), "password", p.get("password"));
                    reply = row == null ? "" : json(List.of(fields("type", row.get("type"))));
                    break;
                case "owner_update_password.php":
                    row = find("owners", "tel", tel(p.get("tel")), "password", p.get("password"));
                    if (row != null) {
                        row.put("password", p.get("new_password"));
                        changed = true;
                        reply = json(List.of(fields("type", row.get("type"))));
                    }
                    break;
                case "forget_password.php":
                    row = find("owners", "tel", tel(p.get("tel")));
                    if (row != null && find("cars", "owner", row.get("tel"), "license", p.get("license")) != null)
                        reply = json(List.of(fields("type", row.get("type"), "password", row.get("password"))));
                    break;
                // garages: a new garage_code is a registration (passed 0), a known one a change (1)
                case "garage_register.php":
                    row = find("garages", "garage_code", p.get("garage_code"));
                    if (row == null) {
                        row = keep("garages", fields("id", nextId("garages")));
                        row.putAll(p);
                        row.put("passed", "0");
                    } else {
                        row.putAll(p);
                        row.put("passed", "1");
                    }
                    if (find("owners", "tel", tel(p.get("tel"))) == null)
                        keep("owners", fields("tel", tel(p.get("tel")), "password", p.get("password"), "type", "1"));
                    break;
                case "getUncheckedGarage.php":
                    reply = garages(select("garages", "workerTel", p.get("workerTel")));
                    break;
                case "getAllGarages.php":
                    reply = garages(table("garages"));
                    break;
                case "check_garage.php":
                    row = find("garages", "id", p.get("garage_id"));
                    if (row == null)
                        status = 404;
                    else {
                        row.put("passed", "2");
                        changed = true;
                    }
                    break;
                case "owner_add_garage.php":
                    row = find("garages", "garage_code", p.get("garage"));
                    if (row != null)
                        link("owner", tel(p.get("tel")), row);
                    reply = garages(row == null ? List.of() : List.of(row));
                    break;
                case "location_to_garage.php":
                    row = find("garages", "garage_code", p.get("scancode"));
                    if (row != null)
                        link("mac", p.get("mac"), row);
                    reply = garages(linked("mac", p.get("mac"), new ArrayList<>()));
                    break;
                case "get_related_garages.php":
                    reply = garages(linked("mac", p.get("mac"), linked("owner", tel(p.get("owner")), new ArrayList<>())));
                    break;
                // the garage user's screen: its own row, and owners who linked it (1) and their feedback (2)
                case "get_garage_info.php":
                    reply = garages(select("garages", "tel", tel(p.get("tel"))));
                    break;
                case "get_garage_messages.php":
                    List<Map<String, String>> messages = new ArrayList<>();
                    for (Map<String, String> garage : select("garages", "tel", tel(p.get("tel")))) {
                        for (Map<String, String> link : select("links", "garage", garage.get("id")))
                            if (link.containsKey("owner")) {
                                StringBuilder plates = new StringBuilder();
                                for (Map<String, String> car : select("cars", "owner", link.get("owner")))
                                    plates.append(' ').append(car.get("license"));
                                messages.add(fields("flag", "1", "tel", link.get("owner"), "content", "电话:" + link.get("owner") + " 车牌:" + plates));
                            }
                        for (Map<String, String> s : select("suggestions", "garage", garage.get("id")))
                            messages.add(fields("flag", "2", "tel", s.get("owner"), "content", s.get("date") + " " + s.get("callback")));
                    }
                    reply = json(messages);
                    break;
                // community (newest first) and feedback
                case "getCommunityTopics.php":
                    List<Map<String, String>> topics = new ArrayList<>();
                    for (Map<String, String> t : table("topics")) {
                        topics.add(0, new TreeMap<>(t));
                        topics.get(0).put("reply", "" + select("comments", "sid", t.get("id")).size());
                    }
                    reply = json(topics);
                    break;
                // answers the new topic's id; ids start at 3, as the app's callback screen takes flag 1 and 2 as feedback
                case "postCommunityTopic.php":
                    reply = "" + Math.max(3, Integer.parseInt(nextId("topics")));
                    keep("topics", fields("id", reply, "raiser", p.get("raiser"), "topic", p.get("topic"), "date", today()));
                    break;
                case "getCommunityComments.php":
                    List<Map<String, String>> comments = new ArrayList<>();
                    for (Map<String, String> c : select("comments", "sid", p.get("sid")))
                        comments.add(0, c);
                    reply = json(comments);
                    break;
                case "postCommunityComment.php":
                    keep("comments", fields("sid", p.get("sid"), "echor", p.get("echor"), "comment", p.get("comment"), "date", today()));
                    break;
                case "post_software_callback.php":
                    p.put("date", today());
                    keep("feedback", p);
                    break;
                case "garageSuggest_insert.php":
                    p.put("date", today());
                    keep("suggestions", p);
                    break;
                case "post_mac_concerned_info.php":
                    upsert("macinfo", p, "mac");
                    break;
                // the cloud copy: uploads keyed by owner; downloads rename what the app reads
                // a new car is a new row; a change replaces the owner's row of that code
                case "insertNewCar.php":
                    p.put("owner", p.remove("ownerTel"));
                    keep("cars", p);
                    break;
                case "updateCarInfo.php":
                    p.put("owner", p.remove("ownerTel"));
                    upsert("cars", p, "owner", "code");
                    break;
                case "postCarInfo.php":
                    upsert("cars", p.get("carjson"), "owner", "code");
                    break;
                case "postMaintainInfo.php":
                    upsert("items", p.get("maintainjson"), "owner", "car_code", "id");
                    break;
                case "post_maintain_record.php":
                    upsert("records", p.get("maintainRecordJson"), "owner", "car_code", "item_id", "miles");
                    break;
                case "postFuelingInfo.php":
                    upsert("fueling", p.get("fuelingjson"), "owner", "car_code", "miles");
                    break;
                case "postRespairInfo.php":
                    keep("repairs", p);
                    break;
                case "getCarInfo.php":
                    reply = download("cars", p.get("owner"), "fueling_cost", "total_fuelingcost",
                            "inspect_interval", "inspect_divider", "insurance_interval", "insurance_divider");
                    break;
                case "getMaintainInfo.php":
                    reply = download("items", p.get("owner"), "time_interval", "intervalyear");
                    break;
                case "get_maintain_record.php":
                    reply = download("records", p.get("owner"));
                    break;
                case "getFuelingInfo.php":
                    reply = download("fueling", p.get("owner"));
                    break;
                case "getRespairInfo.php":
                    reply = download("repairs", p.get("owner"));
                    break;
                // services from the data tables
                case "get_limitnumber_info.php":
                    reply = restriction(p.get("city"));
                    break;
                case "WeatherApi":
                    type = "text/xml; charset=utf-8";
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                        out.write(weather(p.get("city")).getBytes(UTF_8));
                    }
                    body = zipped.toByteArray();
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                    break;
                case "peccancy.php":
                    type = "text/html; charset=utf-8";
                    StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>"
                            + p.get("license") + " 违章记录</h3>");
                    int found = 0;
                    for (String[] v : lines("peccancy.txt"))
                        if (v[0].equals(p.get("license"))) {
                            page.append("<p>").append(v[1]).append(' ').append(v[2]).append("<br>").append(v[3])
                                    .append(" 扣").append(v[4]).append("分 罚款").append(v[5]).append("元</p>");
                            found++;
                        }
                    reply = page.append(found == 0 ? "<p>无违章记录</p>" : "").append("</body></html>").toString();
                    break;
                case "get_version_info.php":
                    String[] latest = lines("version.txt").get(0);
                    reply = json(Map.of("version", latest[0], "url", latest[1]));
                    break;
                case "cartracing_icon/1024_1024_cg.png":
                    type = "image/png";
                    BufferedImage icon = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB);
                    Graphics g = icon.getGraphics();
                    g.setColor(new Color(0, 157, 228));
                    g.fillRect(0, 0, 1024, 1024);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(icon, "png", png);
                    body = png.toByteArray();
                    break;
                // the Baidu services: push timers, app tokens, light-app secret keys, statistics, plugin updates
                case "frontia/push":
                    reply = push(ex.getRequestHeaders().getFirst("Authorization"), (Map<?, ?>) parse(raw, new int[1]));
                    break;
                case "oauth/2.0/token":
                    row = find("apps", "ak", p.get("client_id"), "secret", p.get("client_secret"));
                    reply = json(row == null || !"client_credentials".equals(p.get("grant_type"))
                            ? fields("error_code", "110", "error_msg", "invalid client")
                            : fields("access_token", UUID.randomUUID().toString(), "refresh_token", UUID.randomUUID().toString(),
                                    "expires_in", row.getOrDefault("expires_in", "2592000"), "scope", p.getOrDefault("scope", "basic")));
                    break;
                case "devapi/skbyak":
                    row = find("apps", "ak", aes(Cipher.DECRYPT_MODE, p.get("c_ak"), p.get("s_ak")));
                    reply = json(row == null || find("apps", "ak", p.get("s_ak")) == null
                            ? fields("error_code", "111", "error_msg", "unknown api key")
                            : fields("c_sk", aes(Cipher.ENCRYPT_MODE, row.get("secret"), p.get("s_ak"))));
                    break;
                case "frontia/stat":
                    for (Object app : (List<?>) ((Map<?, ?>) parse(raw, new int[1])).get("apps"))
                        keep("stats", fields("ak", (String) ((Map<?, ?>) ((Map<?, ?>) app).get("app")).get("app_key"), "report", json(app)));
                    reply = "{}";
                    break;
                case "frontia/update":
                    reply = "{}"; // it holds no plugin
                    break;
                default:
                    status = 404;
                    reply = "no such path";
            }
            if (changed)
                save();
        } catch (RuntimeException e) {
            status = 500;
            type = TEXT;
            reply = e.toString();
            body = null;
        }
        byte[] out = body != null ? body : reply.getBytes(UTF_8);
        if (reply.startsWith("["))
            type = "application/json; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0)
            ex.getResponseBody().write(out);
        ex.close();
    }

    /** Push timer commands, kept per app key (the Basic authorization), answered as FrontiaCmd reads them. */
    private String push(String authorization, Map<?, ?> cmd) {
        if (authorization == null || !authorization.startsWith("Basic "))
            return json(fields("error_code", "401", "error_msg", "unauthorized"));
        String ak = new String(Base64.getDecoder().decode(authorization.substring(6)), UTF_8).replaceFirst("^Application:", "");
        String method = (String) cmd.get("method");
        if ("create".equals(method)) {
            Map<String, Object> timer = new LinkedHashMap<>();
            String id = nextId("timers");
            timer.put("timer_id", id);
            timer.put("time", cmd.containsKey("time") ? cmd.get("time") : "" + System.currentTimeMillis() / 1000);
            timer.put("crontab", cmd.containsKey("crontab") ? cmd.get("crontab") : "");
            timer.put("params", cmd.get("params"));
            keep("timers", fields("id", id, "ak", ak, "timer", json(timer)));
            return "{\"response_params\":{\"timer_id\":\"" + id + "\"}}";
        }
        if ("list".equals(method)) {
            List<String> timers = new ArrayList<>();
            timers:
            for (Map<String, String> row : select("timers", "ak", ak)) {
                Map<?, ?> params = (Map<?, ?>) ((Map<?, ?>) parse(row.get("timer"), new int[1])).get("params");
                if (cmd.get("params") instanceof Map)
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) cmd.get("params")).entrySet())
                        if (!e.getValue().equals(params.get(e.getKey())))
                            continue timers;
                timers.add(row.get("timer"));
            }
            return "{\"response_params\":{\"timers\":[" + String.join(",", timers) + "]}}";
        }
        Map<String, String> row = find("timers", "ak", ak, "id", (String) cmd.get("timer_id"));
        if (row == null)
            return json(fields("error_code", "30608", "error_msg", "timer not found"));
        switch (method) {
            case "describe":
                return "{\"response_params\":" + row.get("timer") + "}";
            case "remove":
                table("timers").remove(row);
                break;
            case "modify":
                @SuppressWarnings("unchecked")
                Map<Object, Object> timer = (Map<Object, Object>) parse(row.get("timer"), new int[1]);
                timer.put("params", cmd.get("params"));
                timer.put("crontab", cmd.get("crontab"));
                row.put("timer", json(timer));
                break;
            default:
                return json(fields("error_code", "30602", "error_msg", "unknown method"));
        }
        changed = true;
        return "{\"response_params\":{}}";
    }

    /** The light-app key cipher, as the client's AES128Util: AES-128 keyed with the MD5 of the host key, Base64 text. */
    private static String aes(int mode, String text, String key) {
        if (text == null || key == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8)), "AES"));
            return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)))
                    : new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private List<Map<String, String>> table(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> keep(String table, Map<String, String> row) {
        table(table).add(row);
        changed = true;
        return row;
    }

    /** Replaces what the row's key fields name, or keeps the row as new. */
    private void upsert(String table, Map<String, String> row, String... keys) {
        String[] pairs = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            pairs[2 * i] = keys[i];
            pairs[2 * i + 1] = row.get(keys[i]);
        }
        Map<String, String> old = find(table, pairs);
        if (old == null)
            keep(table, row);
        else {
            old.putAll(row);
            changed = true;
        }
    }

    private void upsert(String table, String json, String... keys) {
        for (Map<String, String> row : objects(json))
            upsert(table, row, keys);
    }

    private List<Map<String, String>> select(String table, String... keysAndValues) {
        List<Map<String, String>> found = new ArrayList<>();
        rows:
        for (Map<String, String> row : table(table)) {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2)
                if (!Objects.equals(row.get(keysAndValues[i]), keysAndValues[i + 1]))
                    continue rows;
            found.add(row);
        }
        return found;
    }

    private Map<String, String> find(String table, String... keysAndValues) {
        List<Map<String, String>> found = select(table, keysAndValues);
        return found.isEmpty() ? null : found.get(0);
    }

    private String nextId(String table) {
        int max = 0;
        for (Map<String, String> row : table(table))
            max = Math.max(max, Integer.parseInt(row.get("id")));
        return "" + (max + 1);
    }

    private void link(String kind, String who, Map<String, String> garage) {
        if (find("links", kind, who, "garage", garage.get("id")) == null)
            keep("links", fields(kind, who, "garage", garage.get("id")));
    }

    private List<Map<String, String>> linked(String kind, String who, List<Map<String, String>> garages) {
        for (Map<String, String> link : select("links", kind, who)) {
            Map<String, String> garage = find("garages", "id", link.get("garage"));
            if (garage != null && !garages.contains(garage))
                garages.add(garage);
        }
        return garages;
    }

    /** Garages as the app reads them: no password, the registering partner (workerTel) as pass_id. */
    private static String garages(List<Map<String, String>> garages) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> garage : garages) {
            Map<String, String> copy = new TreeMap<>(garage);
            copy.remove("password");
            copy.put("pass_id", garage.get("workerTel"));
            out.add(copy);
        }
        return json(out);
    }

    /** The owner's rows; each pair of names gives the name the app reads and the name it uploaded. */
    private String download(String table, String owner, String... renames) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : select(table, "owner", tel(owner))) {
            Map<String, String> copy = new TreeMap<>(row);
            for (int i = 0; i + 1 < renames.length; i += 2)
                copy.putIfAbsent(renames[i], row.get(renames[i + 1]));
            if (!copy.containsKey("license")) {
                Map<String, String> car = find("cars", "owner", tel(owner), "code", row.get("car_code"));
                copy.put("license", row.containsKey("car_license") ? row.get("car_license") : car == null ? "" : car.get("license"));
            }
            out.add(copy);
        }
        return json(out);
    }

    private String restriction(String city) throws IOException {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (String[] row : lines("restriction.txt"))
            if (row[0].equals(city) && day != Calendar.SATURDAY && day != Calendar.SUNDAY)
                return "限行尾号" + row[day - 1];
        return "不限行";
    }

    private String weather(String city) throws IOException {
        for (String[] w : lines("weather.txt"))
            if (w[0].equals(city)) {
                Calendar now = Calendar.getInstance();
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resp>\n<city>" + w[0] + "</city>\n<updatetime>"
                        + new SimpleDateFormat("HH:mm").format(now.getTime()) + "</updatetime>\n<wendu>" + w[1]
                        + "</wendu>\n<forecast>\n<weather>\n<date>" + now.get(Calendar.DAY_OF_MONTH) + "日"
                        + WEEKDAYS[now.get(Calendar.DAY_OF_WEEK) - 1] + "</date>\n<high>高温 " + w[2] + "℃</high>\n<low>低温 "
                        + w[3] + "℃</low>\n<day>\n<type>" + w[4] + "</type>\n</day>\n<night>\n<type>" + w[5]
                        + "</type>\n</night>\n</weather>\n</forecast>\n<zhishus>\n<zhishu>\n<name>洗车指数</name>\n<value>"
                        + w[6] + "</value>\n<detail>" + w[7] + "</detail>\n</zhishu>\n</zhishus>\n</resp>\n";
            }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error>no weather for this city</error>\n";
    }

    /** The rows of a data table, fields split at blanks, # comments left out. */
    private List<String[]> lines(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(tables, name).toPath(), UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.trim().split("\\s+"));
        return rows;
    }

    private void save() {
        dataFile.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.writeString(dataFile.toPath(), json(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        changed = false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /** A phone as sent (none sent: ""). */
    private static String tel(String phone) {
        return phone == null ? "" : phone;
    }

    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> row = new TreeMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            row.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        return row;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    // JSON, just as much as the app sends and reads: every value kept and written as a string.

    private static List<Map<String, String>> objects(String text) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Object o : (List<?>) parse(text, new int[1]))
            rows.add(strings((Map<?, ?>) o));
        return rows;
    }

    private static Map<String, String> strings(Map<?, ?> object) {
        Map<String, String> row = new TreeMap<>();
        for (Map.Entry<?, ?> e : object.entrySet())
            row.put((String) e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : json(e.getValue()));
        return row;
    }

    private static char blank(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
        return s.charAt(at[0]);
    }

    private static Object parse(String s, int[] at) {
        char c = blank(s, at);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new LinkedHashMap<>();
            List<Object> array = new ArrayList<>();
            at[0]++;
            if (blank(s, at) == '}' || blank(s, at) == ']')
                at[0]++;
            else
                do {
                    if (c == '[')
                        array.add(parse(s, at));
                    else {
                        String key = (String) parse(s, at);
                        at[0] = s.indexOf(':', at[0]) + 1;
                        object.put(key, parse(s, at));
                    }
                    blank(s, at);
                } while (s.charAt(at[0]++) == ',');
            return c == '{' ? object : array;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            at[0]++;
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else if ("bfnrt".indexOf(c) >= 0)
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                b.append(c);
            }
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0)
            at[0]++;
        String literal = s.substring(start, at[0]);
        return literal.equals("null") ? "" : literal;
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o)
                b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : (o == null ? "" : (String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }
}
