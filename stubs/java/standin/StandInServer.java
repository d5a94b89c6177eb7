// Stand-in for the app's servers (matchfinder/chat/dating services, Facebook Graph and Instagram APIs): a JDK-only HTTPS server on 127.0.0.1:443.
package standin;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

/** Answers every app host the same way from the seed (stubs/seed.txt) and the state the requests build up. */
public final class StandInServer implements HttpHandler {

    static final class User {
        String id, name, password, gender, age, ethnicity, orientation, countryID, cityID, fbToken, igToken;
        double lat, lon;
        int chattype;
    }

    private static boolean started;
    private static StandInServer running;

    // seed
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> ethnicities = new ArrayList<>();
    private final Map<String, String> countries = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> cities = new LinkedHashMap<>();
    private final List<String[]> albums = new ArrayList<>();   // token, albumId, name, privacy
    private final List<String[]> photos = new ArrayList<>();   // albumId, photoId
    private final List<String[]> igPhotos = new ArrayList<>(); // token, mediaId
    private String version = "", imageBase = "";
    // state
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private final Map<String, String[]> filters = new HashMap<>();   // user id -> age, ethnicity, countryID, cityID
    private final Set<String> likes = new HashSet<>();               // "from>to" chat requests
    private final Set<String> blocks = new HashSet<>();              // "from>to"
    private final Map<String, String[]> chats = new LinkedHashMap<>(); // ctoken -> {id, id}
    private final List<String[]> messages = new ArrayList<>();       // ctoken, from, to, type, message
    private final List<String[]> uploads = new ArrayList<>();        // user id, file name

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            StandInServer handler = new StandInServer();
            handler.load(System.getProperty("standin.seed", "stubs/seed.txt"));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "standin".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                System.err.println("standin: 127.0.0.1:443 taken (" + e.getMessage() + "), assuming another copy runs");
                started = true;
                return;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", handler);
            running = handler;
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }
            };
            server.setExecutor(Executors.newFixedThreadPool(4, daemons));
            // the dispatcher thread inherits the daemon flag of the thread that starts the server
            Thread starter = daemons.newThread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.start();
            starter.join();
            started = true;
            System.err.println("standin: listening on https://127.0.0.1:443");
        } catch (Exception e) {
            throw new RuntimeException("standin: cannot start", e);
        }
    }

    /** Forgets what earlier requests changed (logins, filters, likes, blocks, chats, messages, uploads): back to the seed. */
    public static void reset() throws IOException {
        if (running != null) {
            synchronized (running) {
                for (Collection<?> c : Arrays.asList(running.users.values(), running.ethnicities, running.countries.values(),
                        running.cities.values(), running.albums, running.photos, running.igPhotos, running.tokens.values(),
                        running.filters.values(), running.likes, running.blocks, running.chats.values(), running.messages, running.uploads)) {
                    c.clear();
                }
                running.load(System.getProperty("standin.seed", "stubs/seed.txt"));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    private void load(String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            switch (line.startsWith("#") ? "" : f[0]) {
                case "version": version = f[1]; break;
                case "imagebase": imageBase = f[1]; break;
                case "ethnicities": ethnicities.addAll(Arrays.asList(f).subList(1, f.length)); break;
                case "country": countries.put(f[1], f[2]); cities.put(f[1], new LinkedHashMap<String, String>()); break;
                case "city": cities.get(f[1]).put(f[2], f[3]); break;
                case "chat": chats.put(ctoken(f[1], f[2]), new String[] {f[1], f[2]}); break;
                case "album": albums.add(new String[] {f[1], f[2], f[3], f[4]}); break;
                case "photo": photos.add(new String[] {f[1], f[2]}); break;
                case "instagram": igPhotos.add(new String[] {f[1], f[2]}); break;
                case "user":
                    User u = new User();
                    u.id = f[1]; u.name = f[2]; u.password = f[3]; u.gender = f[4]; u.age = f[5]; u.ethnicity = f[6];
                    u.orientation = f[7]; u.lat = Double.parseDouble(f[8]); u.lon = Double.parseDouble(f[9]);
                    u.countryID = f[10]; u.cityID = f[11]; u.chattype = Integer.parseInt(f[12]); u.fbToken = f[13]; u.igToken = f[14];
                    users.put(u.id, u);
                    break;
                default:
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        int code = 500;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            byte[] body = bytes.toByteArray();
            String path = ex.getRequestURI().getPath();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // missing params read as ""
            Map<String, String> p = new HashMap<String, String>() {
                @Override
                public String get(Object key) {
                    String v = super.get(key);
                    return v == null ? "" : v;
                }
            };
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (ctype.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object[] answer;
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                answer = new Object[] {200, png(path.substring(5, path.length() - 4))};
            } else {
                synchronized (this) {
                    answer = route(path, p, ex.getRequestHeaders().getFirst("Authorization"), ctype, body);
                }
            }
            code = (Integer) answer[0];
            boolean image = answer[1] instanceof byte[];
            byte[] out = image ? (byte[]) answer[1] : json(answer[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.err.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    private Object[] route(String path, Map<String, String> p, String auth, String ctype, byte[] body) {
        if (path.equals("/v8/login")) {
            for (User u : users.values()) {
                if (u.name.equals(p.get("screen_name")) && u.password.equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u.id);
                    return res("1", "Login successful", "token", token, "image1", image(u, 1), "image2", image(u, 2), "image3", image(u, 3));
                }
            }
            return res("0", "Invalid screen name or password");
        }
        if (path.equals("/v8/countries") || path.equals("/v8/cities")) {
            boolean c = path.endsWith("countries");
            Map<String, String> all = c ? countries : cities.get(p.get("countryID"));
            if (all == null) {
                return res("0", "Unknown country");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : all.entrySet()) {
                list.add(c ? obj("countryID", e.getKey(), "countryName", e.getValue()) : obj("cityID", e.getKey(), "cityName", e.getValue()));
            }
            return res("1", "", c ? "countries" : "cities", list);
        }
        String owner = p.get("access_token");
        List<Object> data = new ArrayList<>();
        if (path.equals("/me/albums") || path.matches("/[^/]+/photos")) {
            if (!hasToken(owner, true)) {
                // The real Graph API error object also carries type OAuthException and code 190;
                // this stub returns only the message.
                return new Object[] {400, obj("error", obj("message", "Invalid OAuth access token."))};
            }
            String albumId = path.substring(1, path.indexOf('/', 1));
            boolean found = false;
            for (String[] a : albums) {
                if (a[0].equals(owner) && path.equals("/me/albums")) {
                    data.add(obj("id", a[1], "name", a[2], "privacy", a[3]));
                } else if (a[0].equals(owner) && a[1].equals(albumId)) {
                    found = true;
                    for (String[] ph : photos) {
                        if (ph[0].equals(albumId)) {
                            data.add(obj("id", ph[1], "source", "https://graph.facebook.com/img/fb" + ph[1] + ".png"));
                        }
                    }
                }
            }
            return found || path.equals("/me/albums") ? ok(obj("data", data)) : unknown();
        }
        if (path.matches("/v1/users/self/media/recent/?")) {
            if (!hasToken(owner, false)) {
                // The Instagram API's meta for an invalid token also named error_type
                // OAuthAccessTokenException; this stub gives only code and error_message.
                return new Object[] {400, obj("meta", obj("code", 400, "error_message", "The access_token provided is invalid."))};
            }
            for (String[] m : igPhotos) {
                if (m[0].equals(owner)) {
                    String base = "https://api.instagram.com/img/ig" + m[1];
                    data.add(obj("id", m[1], "images", obj("thumbnail", obj("url", base + "t.png"), "standard_resolution", obj("url", base + ".png"))));
                }
            }
            return ok(obj("data", data));
        }
        String name = path.startsWith("/v8/") ? path.substring(4) : "";
        if (!Arrays.asList("save_filters", "searchv3", "versionControl", "make_like", "make_block", "close_chat",
                "getchatminiusers", "checknewrelish", "send_message", "upload_pictures").contains(name)) {
            return unknown();
        }
        User me = auth == null ? null : users.get(tokens.get(auth));
        if (me == null) {
            return res("0", "Invalid session", "msgcode", "6");
        }
        User other = users.get(p.get("secondentry_user"));
        String status = p.get("status"), ct = p.get("ctoken");
        double lat = num(p.get("latitude")), lon = num(p.get("longitude"));
        if (other == null && name.startsWith("make_")) {
            return res("0", "This user is not available", "msgcode", "7");
        }
        switch (name) {
            case "save_filters":
                filters.put(me.id, new String[] {p.get("age"), p.get("ethnicity"), p.get("countryID"), p.get("cityID")});
                return res("1", "Filters saved");
            case "searchv3":
                return search(me, p, lat, lon);
            case "versionControl":
                return res("1", "Please update the app to chat", "Android", version);
            case "make_block":
                if (status.equals("1")) {
                    blocks.add(me.id + ">" + other.id);
                    return res("1", "User blocked", "msgcode", "4");
                }
                blocks.remove(me.id + ">" + other.id);
                return res("1", "User unblocked", "msgcode", "5");
            case "make_like":
                if (status.equals("1")) {
                    likes.add(me.id + ">" + other.id);
                    return res("1", "Chat request sent", "msgcode", "1");
                }
                if (!status.equals("2") && !status.equals("3")) {
                    return res("0", "Unknown status", "msgcode", "0");
                }
                likes.remove(other.id + ">" + me.id);
                if (status.equals("2")) {
                    return res("1", "Chat request rejected", "msgcode", "2");
                }
                chats.put(ctoken(me.id, other.id), new String[] {me.id, other.id});
                return res("1", "Chat request accepted", "msgcode", "3");
            case "close_chat":
                if (other == null || !ct.equals(ctoken(me.id, other.id)) || chats.remove(ct) == null) {
                    return res("0", "No open chat");
                }
                for (Iterator<String[]> it = messages.iterator(); it.hasNext(); ) {
                    if (it.next()[0].equals(ct)) {
                        it.remove();
                    }
                }
                return res("1", "Chat closed");
            case "getchatminiusers":
                for (Map.Entry<String, String[]> c : chats.entrySet()) {
                    User o = users.get(otherOf(c.getValue(), me.id));
                    if (o == null) {
                        continue;
                    }
                    int unread = 0;
                    for (String[] m : messages) {
                        if (m[0].equals(c.getKey())) {
                            unread = m[1].equals(me.id) ? 0 : unread + 1; // the caller's reply marks earlier ones read
                        }
                    }
                    double km = km(lat, lon, o.lat, o.lon);
                    data.add(obj("screen_name", o.name, "other_id", o.id, "token", c.getKey(), "distance", fmt(km),
                            "infeet", km < 1, "chat_unreadcount", String.valueOf(unread), "chattype", String.valueOf(o.chattype),
                            "image", Arrays.asList(image(o, 1), image(o, 2), image(o, 3))));
                }
                return ok(obj("status", 1, "message", "", "users", data));
            case "checknewrelish":
                List<String> known = Arrays.asList(p.get("relishes").split(","));
                for (User u : users.values()) {
                    if (u != me && km(lat, lon, u.lat, u.lon) <= 50 && !blocks.contains(me.id + ">" + u.id) && !known.contains(u.id)) {
                        data.add(u.id);
                    }
                }
                return res("1", "", "newcount", data);
            case "send_message":
                String to = chats.containsKey(ct) ? otherOf(chats.get(ct), me.id) : null;
                if (to == null) {
                    return res("0", "No open chat");
                }
                messages.add(new String[] {ct, me.id, to, p.get("type"), p.get("message")});
                return res("1", "Message sent", "time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
            default: // upload_pictures: the filenames of the multipart parts named pictures[]
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
                if (ctype.startsWith("multipart/form-data") && b.find()) {
                    for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                        int end = part.indexOf("\r\n\r\n");
                        Matcher m = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"pictures\\[\\]\"[^\r\n]*")
                                .matcher(end < 0 ? "" : part.substring(0, end));
                        if (m.find()) {
                            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(m.group());
                            String file = fn.find() ? fn.group(1) : "";
                            data.add(new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                            uploads.add(new String[] {me.id, (String) data.get(data.size() - 1)});
                        }
                    }
                }
                return res("1", "", "count", data.size(), "names", data);
        }
    }

    private Object[] search(User me, Map<String, String> p, final double lat, final double lon) {
        String country = p.get("countryID"), city = p.get("cityID");
        String[] f = filters.containsKey(me.id) ? filters.get(me.id) : new String[] {"", ""};
        String[] range = f[0].split("-");
        String[] slots = f[1].split(",");
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            int age = Integer.parseInt(u.age), slot = ethnicities.indexOf(u.ethnicity);
            if (u == me || (!country.isEmpty() && !country.equals("0") && !country.equals(u.countryID))
                    || (!city.isEmpty() && !city.equals("0") && !city.equals(u.cityID))
                    || (!f[0].isEmpty() && (age < Integer.parseInt(range[0].trim()) || age > Integer.parseInt(range[1].trim())))
                    || (!f[1].isEmpty() && (slot < 0 || slot >= slots.length || !slots[slot].trim().equals("1")))) {
                continue;
            }
            found.add(u);
        }
        if (found.isEmpty()) {
            return res("0", "No results found", "chattype", me.chattype);
        }
        Collections.sort(found, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Double.compare(km(lat, lon, a.lat, a.lon), km(lat, lon, b.lat, b.lon));
            }
        });
        List<Object> details = new ArrayList<>();
        for (User u : found) {
            double km = km(lat, lon, u.lat, u.lon);
            details.add(obj("user_id", u.id, "profile_lightup", u.chattype != 0 ? "1" : "0", "screen_name", u.name,
                    "gender", u.gender, "distance", fmt(km), "block_status", blocks.contains(me.id + ">" + u.id) ? "1" : "0",
                    "ethnicity", u.ethnicity, "age", u.age, "orientation", u.orientation, "profilepic", image(u, 1),
                    "chatstatus", likes.contains(me.id + ">" + u.id) ? "1" : "0",
                    "request_screen", likes.contains(u.id + ">" + me.id) ? u.name : "", "infeet", km < 1 ? "1" : "0",
                    "image1", image(u, 1), "image2", image(u, 2), "image3", image(u, 3)));
        }
        return res("1", "", "chattype", me.chattype, "details", details);
    }

    // ---- helpers ----

    private static String ctoken(String a, String b) {
        int x = Integer.parseInt(a), y = Integer.parseInt(b);
        return "c" + Math.min(x, y) + "_" + Math.max(x, y);
    }

    /** The pair's other member, or null when the user is not in the pair. */
    private static String otherOf(String[] pair, String id) {
        return pair[0].equals(id) ? pair[1] : pair[1].equals(id) ? pair[0] : null;
    }

    private boolean hasToken(String token, boolean facebook) {
        for (User u : users.values()) {
            if (!token.isEmpty() && token.equals(facebook ? u.fbToken : u.igToken)) {
                return true;
            }
        }
        return false;
    }

    private String image(User u, int n) {
        return imageBase + u.name + n + ".png";
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String fmt(double km) {
        return String.format(Locale.US, "%.1f", km);
    }

    private static double num(String s) {
        return s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    private static Object[] ok(Object o) {
        return new Object[] {200, o};
    }

    /** 200 with status, message and the further key/value pairs. */
    private static Object[] res(String status, String message, Object... more) {
        Map<String, Object> m = obj("status", status, "message", message);
        m.putAll(obj(more));
        return ok(m);
    }

    private static Object[] unknown() {
        return new Object[] {404, obj("status", "0", "message", "Unknown route")};
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Maps, lists, numbers, booleans and strings (escaped) as JSON. */
    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                sb.append(sb.length() > 0 ? "," : "");
                sb.append(map ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            }
            return map ? "{" + sb + "}" : "[" + sb + "]";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        for (char c : String.valueOf(o).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + sb + "\"";
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[256];
        Arrays.fill(px, name.hashCode() & 0xFFFFFF);
        img.setRGB(0, 0, 16, 16, px, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
