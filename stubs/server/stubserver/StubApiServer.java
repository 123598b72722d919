/*
 * A stand-in for the app's HTTP API server. The real server can't be had here, so this one was
 * written from the client code alone (the classes in com.jaltelin.love.services) so that the app
 * and its tests have something real to talk to. It keeps all state in memory, listens on
 * 127.0.0.1 only, and answers in the shapes the client parses:
 *
 *  - URLs are <base><Name>/<segment>/...; names match case-insensitively (the client calls
 *    "getdata"). The raw path is split on '/' before each segment is URL-decoded.
 *  - JSON POST bodies come without a Content-Type; the raw body is parsed as JSON.
 *  - Replies are WCF style {"<Name>Result": value}; ints and booleans are sent as strings.
 *  - Images are raw bytes with an "imei: <owner>" header; 404 when there is none.
 *  - The Authorization header is ignored.
 *
 * Run it with: java -cp <org.json on the class path>:<classes> stubserver.StubApiServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StubApiServer {

    public static final int DEFAULT_PORT = 8089;
    /** The config row on the class path, and the same file relative to the project directory. */
    static final String CONFIG_RESOURCE = "/stubserver/config.properties";
    static final String CONFIG_FILE = "stubs/server/stubserver/config.properties";
    static final List<String> PROFILE_INTS =
            List.of("instruction", "smoke", "drink", "child", "height", "income", "relation", "weight");

    private static final Logger LOG = Logger.getLogger("stubserver");

    // ---- State (all access synchronized on this server) ----

    static class User {
        String imei, phone = "", username = "", email = "", password = "", lang = "", city = "";
        String pushToken = "", credits = "0";
        int mysex, desiredsex, age;
        Double lat, lng;
        final Map<String, Integer> info = new LinkedHashMap<>();
        byte[] photo;
        boolean photoApproved, banned, vip;
        long lastAccess;
        // settings
        boolean general = true, newlike = true, newmess = true, notifyEmail = true;
        int minAge = 18, maxAge = 80, maxDist = 100;

        User(String imei) {
            this.imei = imei;
            for (String p : PROFILE_INTS) info.put(p, 0);
        }
    }

    /** One vote per (voter, target); a superlike is also a like. */
    static class Vote {
        final String voter, target;
        final boolean like, superlike;
        final long at;
        boolean seen;

        Vote(String voter, String target, boolean like, boolean superlike, long at) {
            this.voter = voter; this.target = target; this.like = like; this.superlike = superlike; this.at = at;
        }
    }

    /** One visit per (visitor, target); a new visit makes it unseen again. */
    static class Visit {
        final String visitor, target;
        long at;
        boolean seen;

        Visit(String visitor, String target, long at) { this.visitor = visitor; this.target = target; this.at = at; }
    }

    /** A chat message; an attachment's text is the id of one of the sender's private photos. */
    static class Message {
        final String from, to, text;
        final boolean attachment;
        final long at;
        boolean read;

        Message(String from, String to, String text, boolean attachment, long at) {
            this.from = from; this.to = to; this.text = text; this.attachment = attachment; this.at = at;
        }
    }

    record PrivatePhoto(int id, String owner, byte[] image) {}

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Vote> votes = new LinkedHashMap<>();      // key voter + "|" + target
    private final List<Vote> superlikesSent = new ArrayList<>();        // each superlike, whatever vote later replaces it
    private final Map<String, Visit> visits = new LinkedHashMap<>();    // key visitor + "|" + target
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, PrivatePhoto> privatePhotos = new LinkedHashMap<>();
    private final Set<String> reports = new HashSet<>();                // reporter + "|" + target
    private final Map<String, List<String>> warnings = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> config = new LinkedHashMap<>(); // platform -> row
    private long sequence = 1000;
    private int nextPrivateId = 1;
    private long lastTime;
    private final Random random = new Random();

    private final HttpServer http;
    private final ExecutorService pool;

    // ---- Life cycle ----

    private StubApiServer(int port) throws IOException {
        loadConfig();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubApiServer start(int port) throws IOException {
        return new StubApiServer(port);
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/", the value for the app's API path. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubApiServer s = start(port);
        System.out.println("Stub API server listening on " + s.baseUrl());
    }

    // ---- Test-facing setters for what no endpoint does ----

    /** Changes a value of the platform "A" config row, e.g. setConfig("private_limit", "2"). */
    public synchronized void setConfig(String key, String value) {
        config.computeIfAbsent("A", k -> new LinkedHashMap<>()).put(key, value);
    }

    public synchronized void setBanned(String imei, boolean banned) { user(imei).banned = banned; }

    public synchronized void approvePhoto(String imei) { user(imei).photoApproved = true; }

    public synchronized void setVip(String imei, boolean vip) { user(imei).vip = vip; }

    private User user(String imei) {
        User u = users.get(imei);
        if (u == null) throw new IllegalArgumentException("No such user: " + imei);
        return u;
    }

    private void loadConfig() throws IOException {
        Properties p = new Properties();
        InputStream in = StubApiServer.class.getResourceAsStream(CONFIG_RESOURCE);
        if (in == null) {
            // Maven does not copy non-Java files from extra source folders: read the source file.
            try {
                in = new FileInputStream(CONFIG_FILE);
            } catch (IOException e) {
                throw new IOException("Config not found: neither " + CONFIG_RESOURCE
                        + " on the class path nor " + CONFIG_FILE + " under the working directory", e);
            }
        }
        try (InputStream is = in) {
            p.load(is);
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : p.stringPropertyNames()) if (!k.equals("platform")) row.put(k, p.getProperty(k).trim());
        config.put(p.getProperty("platform", "A").trim(), row);
    }

    // ---- HTTP plumbing ----

    /** What a handler answers: a status, a body, its type and extra headers. */
    record Reply(int status, byte[] body, String type, Map<String, String> headers) {
        static Reply wcf(String op, Object value) throws Exception {
            JSONObject o = new JSONObject();
            o.put(op + "Result", value);
            return text(o.toString()).typed("application/json; charset=utf-8");
        }

        static Reply text(String s) {
            return new Reply(200, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8", new LinkedHashMap<>());
        }

        static Reply image(byte[] bytes, String owner) {
            return new Reply(200, bytes, "image/jpeg", new LinkedHashMap<>(Map.of("imei", owner)));
        }

        static Reply notFound() { return new Reply(404, new byte[0], "text/plain", new LinkedHashMap<>()); }

        Reply typed(String t) { return new Reply(status, body, t, headers); }

        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] raw = ex.getRequestURI().getRawPath().replaceFirst("^/+", "").split("/", -1);
            String[] seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) seg[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
            String op = seg[0].toLowerCase(Locale.ROOT);
            String[] args = java.util.Arrays.copyOfRange(seg, 1, seg.length);
            synchronized (this) {
                reply = dispatch(op, args, body);
            }
        } catch (Exception e) {
            LOG.warning("Request " + ex.getRequestURI() + " failed: " + e);
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain", Map.of());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            reply.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    /** Path argument i (after the operation name), "" when missing. */
    private static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }

    private static JSONObject json(byte[] body) throws Exception {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private Reply dispatch(String op, String[] a, byte[] body) throws Exception {
        return switch (op) {
            case "getconfiguration" -> getConfiguration(at(a, 0));
            case "getnextsequence" -> Reply.wcf("GetSequence", String.valueOf(nextSequence()));
            case "login" -> login(at(a, 0), at(a, 1));
            case "setnewuser" -> setNewUser(json(body));
            case "updateinformation" -> updateInformation(json(body));
            case "uploadimage" -> uploadImage(at(a, 0), body);
            case "downloadme", "downloadthumb" -> photoOf(at(a, 0));
            case "setlocationv2" -> setLocation(json(body));
            case "changelang" -> changeLang(at(a, 0), at(a, 1));
            case "setfirebaseid" -> setFirebaseId(json(body));
            case "setimei" -> setImei(at(a, 0), at(a, 1));
            case "setlastaccess" -> setLastAccess(at(a, 0));
            case "getaccess" -> getAccess(json(body).optString("imei"));
            case "getusersettings" -> getUserSettings(at(a, 0));
            case "setusersettings" -> setUserSettings(json(body));
            case "downloadrandom" -> downloadCandidate("DownloadRandom", at(a, 0), at(a, 1), false);
            case "downloadnearest" -> downloadCandidate("DownloadNearest", at(a, 0), at(a, 1), true);
            case "downloadspecific" -> downloadSpecific(at(a, 0));
            case "visit" -> visit(at(a, 0), at(a, 1));
            case "vote" -> vote(at(a, 0), at(a, 1), at(a, 2));
            case "superlike" -> superLike(at(a, 0), at(a, 1));
            case "reportuser" -> reportUser(at(a, 0), at(a, 1), at(a, 2));
            case "getmatchlist" -> getMatchList(json(body));
            case "getdata" -> ranking(at(a, 2));
            case "getchat" -> getChat(at(a, 0), at(a, 1), at(a, 2));
            case "setchat" -> setChat(json(body));
            case "setchatimage" -> setChatImage(json(body));
            case "gettodaysuperlike" -> Reply.wcf("GetTodaySuperlike", String.valueOf(todaySuperlikes(at(a, 0))));
            case "gettodaymessage" -> Reply.wcf("GetTodayMessage", String.valueOf(todayMessages(at(a, 0), false)));
            case "gettodayattachment" -> Reply.wcf("GetTodayAttachment", String.valueOf(todayMessages(at(a, 0), true)));
            case "uploadprivate" -> uploadPrivate(at(a, 0), body);
            case "downloadprivatelist" -> privateList(at(a, 0));
            case "downloadprivate" -> privatePhoto(at(a, 0));
            case "deleteprivate" -> deletePrivate(at(a, 0));
            case "setbonifica" -> setBonifica(at(a, 0), at(a, 1));
            case "getsex" -> getSex(at(a, 0));
            case "checkemail" -> Reply.wcf("CheckEmail", byEmail(at(a, 0)) == null ? "ok" : "Email already registered");
            case "forgotpassword" -> forgotPassword(at(a, 0));
            default -> Reply.notFound();
        };
    }

    // ---- Helpers on the state ----

    /** A clock that never repeats, so "newer than the last update" never misses a message. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static long midnight() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private long nextSequence() {
        do sequence++; while (users.containsKey(String.valueOf(sequence)));
        return sequence;
    }

    private User byEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static String key(String a, String b) { return a + "|" + b; }

    private boolean likes(String voter, String target) {
        Vote v = votes.get(key(voter, target));
        return v != null && v.like;
    }

    private boolean superliked(String voter, String target) {
        Vote v = votes.get(key(voter, target));
        return v != null && v.superlike;
    }

    private boolean isMatch(String a, String b) {
        return (likes(a, b) && likes(b, a)) || superliked(a, b) || superliked(b, a);
    }

    private static String b64(byte[] bytes) { return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes); }

    private static int toInt(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return fallback; }
    }

    private static String yesNo(boolean b) { return String.valueOf(b); }

    // ---- Endpoints ----

    private Reply getConfiguration(String platform) throws Exception {
        Map<String, String> row = config.get(platform);
        if (row == null) return Reply.notFound();
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : row.entrySet()) o.put(e.getKey(), e.getValue());
        return Reply.wcf("GetConfiguration", o);
    }

    private Reply login(String email, String password) throws Exception {
        User u = byEmail(email);
        return Reply.wcf("Login", u != null && u.password.equals(password) ? u.imei : "ko");
    }

    private Reply setNewUser(JSONObject in) throws Exception {
        String imei = in.optString("imei", "");
        if (imei.isEmpty()) return Reply.wcf("SetNewUser", "Missing imei");
        String email = in.optString("email", "");
        User other = byEmail(email);
        if (other != null && !other.imei.equals(imei)) return Reply.wcf("SetNewUser", "Email already registered");
        User u = users.computeIfAbsent(imei, User::new);
        u.phone = in.optString("name", u.phone);
        u.username = in.optString("username", u.username);
        u.age = in.optInt("age", u.age);
        u.mysex = in.optInt("mysex", u.mysex);
        u.desiredsex = in.optInt("desiredsex", u.desiredsex);
        u.lang = in.optString("lang", u.lang);
        if (!email.isEmpty()) u.email = email;
        String password = in.optString("password", "");
        if (!password.isEmpty()) u.password = password;
        String foto = in.optString("foto", "");
        if (!foto.isEmpty()) {
            u.photo = Base64.getMimeDecoder().decode(foto);
            u.photoApproved = false;
        }
        return Reply.wcf("SetNewUser", u.photo != null && u.photoApproved ? "ok1" : "ok");
    }

    private Reply updateInformation(JSONObject in) throws Exception {
        User u = users.get(in.optString("imei"));
        String property = in.optString("property");
        if (u == null) return Reply.wcf("UpdateInformation", "Unknown user");
        if (!PROFILE_INTS.contains(property)) return Reply.wcf("UpdateInformation", "Unknown property");
        u.info.put(property, in.optInt("value", 0));
        return Reply.wcf("UpdateInformation", "ok");
    }

    private Reply uploadImage(String imei, byte[] body) {
        User u = users.get(imei);
        if (u == null) return Reply.text("Unknown user");
        if (body.length == 0) return Reply.text("Empty image");
        u.photo = body;
        u.photoApproved = false;
        return Reply.text("ok");
    }

    private Reply photoOf(String imei) {
        User u = users.get(imei);
        return u == null || u.photo == null ? Reply.notFound() : Reply.image(u.photo, u.imei);
    }

    private Reply setLocation(JSONObject in) throws Exception {
        User u = users.get(in.optString("imei"));
        if (u == null) return Reply.wcf("SetLocationV2", "-1");
        u.lat = Double.valueOf(in.optString("latitude").replace(',', '.'));
        u.lng = Double.valueOf(in.optString("longitude").replace(',', '.'));
        u.city = in.optString("city", u.city);
        return Reply.wcf("SetLocationV2", "1");
    }

    private Reply changeLang(String imei, String lang) throws Exception {
        User u = users.get(imei);
        if (u == null) return Reply.wcf("ChangeLang", "-1");
        u.lang = lang;
        return Reply.wcf("ChangeLang", "1");
    }

    /** The client reads this reply under "ChangeSexResult" and ignores it. */
    private Reply setFirebaseId(JSONObject in) throws Exception {
        User u = users.get(in.optString("imei"));
        if (u == null) return Reply.wcf("ChangeSex", "Unknown user");
        u.pushToken = in.optString("image", "");
        return Reply.wcf("ChangeSex", "ok");
    }

    private Reply setImei(String imei, String text) throws Exception {
        warnings.computeIfAbsent(imei, k -> new ArrayList<>()).add(text);
        LOG.warning("Warning from " + imei + ": " + text);
        return Reply.wcf("SetIMEI", "1");
    }

    private Reply setLastAccess(String imei) throws Exception {
        User u = users.get(imei);
        if (u == null) return Reply.wcf("SetLastAccess", "-1");
        u.lastAccess = now();
        return Reply.wcf("SetLastAccess", "1");
    }

    private Reply setBonifica(String imei, String credits) throws Exception {
        User u = users.get(imei);
        if (u == null) return Reply.wcf("SetBonifica", "-1");
        u.credits = credits;
        return Reply.wcf("SetBonifica", "1");
    }

    private Reply getAccess(String imei) throws Exception {
        int likes = 0, unread = 0, newVisits = 0;
        for (Vote v : votes.values()) if (v.target.equals(imei) && v.like && !v.seen) likes++;
        for (Message m : messages) if (m.to.equals(imei) && !m.read) unread++;
        for (Visit v : visits.values()) if (v.target.equals(imei) && !v.seen) newVisits++;
        JSONObject o = new JSONObject();
        o.put("imei", String.valueOf(likes));
        o.put("name", String.valueOf(unread));
        o.put("info", String.valueOf(newVisits));
        return Reply.wcf("GetAccess", o);
    }

    private Reply getUserSettings(String imei) throws Exception {
        User u = users.get(imei);
        if (u == null) return Reply.notFound();
        JSONObject o = new JSONObject();
        o.put("imei", u.imei);
        o.put("general", yesNo(u.general));
        o.put("newlike", yesNo(u.newlike));
        o.put("newmess", yesNo(u.newmess));
        o.put("email", yesNo(u.notifyEmail));
        o.put("min_age", String.valueOf(u.minAge));
        o.put("max_age", String.valueOf(u.maxAge));
        o.put("max_dist", String.valueOf(u.maxDist));
        return Reply.wcf("GetUserSettings", o);
    }

    private Reply setUserSettings(JSONObject in) throws Exception {
        User u = users.get(in.optString("imei"));
        if (u == null) return Reply.wcf("SetUserSettings", "Unknown user");
        u.general = in.optBoolean("general", u.general);
        u.newlike = in.optBoolean("newlike", u.newlike);
        u.newmess = in.optBoolean("newmess", u.newmess);
        u.notifyEmail = in.optBoolean("email", u.notifyEmail);
        u.minAge = in.optInt("min_age", u.minAge);
        u.maxAge = in.optInt("max_age", u.maxAge);
        u.maxDist = in.optInt("max_dist", u.maxDist);
        return Reply.wcf("SetUserSettings", "ok");
    }

    /** Great-circle distance in km. */
    private static double km(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static boolean located(User u) { return u.lat != null && u.lng != null; }

    private Reply downloadCandidate(String op, String desiredsex, String imei, boolean nearest) throws Exception {
        User me = users.get(imei);
        if (me == null) return Reply.notFound();
        int sex = toInt(desiredsex, Integer.MIN_VALUE);
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.mysex != sex || u.banned) continue;
            if (votes.containsKey(key(me.imei, u.imei)) || reports.contains(key(me.imei, u.imei))) continue;
            if (u.age < me.minAge || u.age > me.maxAge) continue;
            if (nearest && located(me) && located(u) && km(me, u) > me.maxDist) continue;
            found.add(u);
        }
        if (found.isEmpty()) return Reply.notFound();
        User pick;
        if (nearest) {
            Comparator<User> byDistance = Comparator.comparingDouble(
                    u -> located(me) && located(u) ? km(me, u) : Double.MAX_VALUE);
            found.sort(byDistance); // stable: ties keep sign-up order; users without a location last
            pick = found.get(0);
        } else {
            pick = found.get(random.nextInt(found.size()));
        }
        JSONObject o = new JSONObject();
        o.put("photo", b64(pick.photo));
        o.put("imei", pick.imei);
        o.put("username", pick.username);
        o.put("age", String.valueOf(pick.age));
        o.put("sex", String.valueOf(pick.mysex));
        o.put("city", pick.city);
        return Reply.wcf(op, o);
    }

    private Reply downloadSpecific(String imei) throws Exception {
        User u = users.get(imei);
        if (u == null) return Reply.notFound();
        JSONObject o = new JSONObject();
        o.put("photo", b64(u.photo));
        o.put("imei", u.imei);
        o.put("username", u.username);
        o.put("city", u.city);
        o.put("age", String.valueOf(u.age));
        o.put("sex", String.valueOf(u.mysex));
        o.put("desiredsex", String.valueOf(u.desiredsex));
        for (String p : PROFILE_INTS) o.put(p, String.valueOf(u.info.get(p)));
        return Reply.wcf("DownloadSpecific", o);
    }

    private Reply visit(String target, String visitor) throws Exception {
        if (!users.containsKey(target) || !users.containsKey(visitor) || target.equals(visitor))
            return Reply.wcf("Visit", "-1");
        Visit v = visits.computeIfAbsent(key(visitor, target), k -> new Visit(visitor, target, 0));
        v.at = now();
        v.seen = false;
        return Reply.wcf("Visit", "1");
    }

    private Reply vote(String target, String voter, String value) throws Exception {
        if (!users.containsKey(target) || !users.containsKey(voter) || target.equals(voter))
            return Reply.wcf("Vote", "-1");
        boolean like = Boolean.parseBoolean(value);
        votes.put(key(voter, target), new Vote(voter, target, like, false, now()));
        return Reply.wcf("Vote", like && likes(target, voter) ? "100" : "1");
    }

    private Reply superLike(String target, String me) throws Exception {
        if (!users.containsKey(target) || !users.containsKey(me)) return Reply.wcf("SuperLike", "Unknown user");
        if (target.equals(me)) return Reply.wcf("SuperLike", "You cannot superlike yourself");
        Vote superlike = new Vote(me, target, true, true, now());
        votes.put(key(me, target), superlike);
        superlikesSent.add(superlike);
        return Reply.wcf("SuperLike", "ok"); // a superlike is a match: the pair can chat
    }

    private Reply reportUser(String target, String me, String reason) throws Exception {
        if (!reports.add(key(me, target))) return Reply.wcf("ReportUser", "-1");
        LOG.info(me + " reported " + target + ": " + reason);
        return Reply.wcf("ReportUser", "1");
    }

    private Reply getMatchList(JSONObject in) throws Exception {
        String me = in.optString("imei");
        String type = in.optString("type");
        JSONArray rows = new JSONArray();
        List<Object> toMarkSeen = new ArrayList<>();
        switch (type) {
            case "match" -> {
                Set<String> done = new HashSet<>();
                List<Vote> all = new ArrayList<>(votes.values());
                all.sort(Comparator.comparingLong((Vote v) -> v.at).reversed()); // latest first
                for (Vote v : all) {
                    String other = v.voter.equals(me) ? v.target : v.target.equals(me) ? v.voter : null;
                    if (other == null || !done.add(other) || !isMatch(me, other) || !users.containsKey(other)) continue;
                    int unread = 0;
                    for (Message m : messages) if (m.from.equals(other) && m.to.equals(me) && !m.read) unread++;
                    rows.put(row(other, String.valueOf(unread)));
                }
            }
            case "likeyou", "imei" -> {
                boolean mine = type.equals("imei");
                List<Vote> all = new ArrayList<>(votes.values());
                all.sort(Comparator.comparingLong((Vote v) -> v.at).reversed());
                for (Vote v : all) {
                    if (!v.like || !(mine ? v.voter : v.target).equals(me)) continue;
                    String other = mine ? v.target : v.voter;
                    if (!users.containsKey(other)) continue;
                    rows.put(row(other, mine ? "0" : v.seen ? "0" : "1"));
                    if (!mine) toMarkSeen.add(v);
                }
            }
            case "visit" -> {
                List<Visit> all = new ArrayList<>(visits.values());
                all.sort(Comparator.comparingLong((Visit v) -> v.at).reversed());
                for (Visit v : all) {
                    if (!v.target.equals(me) || !users.containsKey(v.visitor)) continue;
                    rows.put(row(v.visitor, v.seen ? "0" : "1"));
                    toMarkSeen.add(v);
                }
            }
            default -> { }
        }
        for (Object o : toMarkSeen) {
            if (o instanceof Vote v) v.seen = true;
            if (o instanceof Visit v) v.seen = true;
        }
        return Reply.wcf("GetMatchList", rows);
    }

    private JSONObject row(String imei, String info) throws Exception {
        JSONObject o = new JSONObject();
        o.put("imei", imei);
        o.put("name", users.get(imei).username);
        if (info != null) o.put("info", info);
        return o;
    }

    /**
     * getdata/{imei}/{mode}/{sex}: users of that sex (0, 1 or 2; anything else means all) by the
     * number of likes received, most first; ties keep sign-up order. The mode is not used.
     */
    private Reply ranking(String sex) throws Exception {
        int wanted = toInt(sex, -1);
        boolean all = wanted < 0 || wanted > 2;
        Map<String, Integer> likesOf = new LinkedHashMap<>();
        for (User u : users.values()) if (all || u.mysex == wanted) likesOf.put(u.imei, 0);
        for (Vote v : votes.values()) if (v.like) likesOf.computeIfPresent(v.target, (k, n) -> n + 1);
        List<String> order = new ArrayList<>(likesOf.keySet());
        order.sort(Comparator.comparingInt((String i) -> likesOf.get(i)).reversed()); // stable for ties
        JSONArray rows = new JSONArray();
        for (String i : order) rows.put(row(i, null));
        return Reply.wcf("GetData", rows);
    }

    private Reply getChat(String a, String b, String since) throws Exception {
        long from = 0;
        try { from = Long.parseLong(since.trim()); } catch (NumberFormatException ignored) { }
        JSONArray rows = new JSONArray();
        long newest = -1;
        for (Message m : messages) {
            boolean between = (m.from.equals(a) && m.to.equals(b)) || (m.from.equals(b) && m.to.equals(a));
            if (!between) continue;
            if (m.to.equals(a)) m.read = true;
            if (m.at <= from) continue;
            JSONObject o = new JSONObject();
            o.put("imei", m.from);
            o.put("name", m.attachment ? "[img]" + m.text : m.text);
            rows.put(o);
            newest = m.at;
        }
        return Reply.wcf("GetChat", rows).header("lastupdate", newest >= 0 ? String.valueOf(newest) : since);
    }

    private Reply setChat(JSONObject in) throws Exception {
        String from = in.optString("imei"), to = in.optString("chater");
        if (!users.containsKey(from) || !users.containsKey(to)) return Reply.wcf("SetChat", "-1");
        messages.add(new Message(from, to, in.optString("text"), false, now()));
        return Reply.wcf("SetChat", "1");
    }

    private Reply setChatImage(JSONObject in) throws Exception {
        String from = in.optString("imei"), to = in.optString("chater");
        if (!users.containsKey(from) || !users.containsKey(to)) return Reply.wcf("SetChatImage", "Unknown user");
        PrivatePhoto p = privatePhotos.get(toInt(in.optString("text"), -1));
        if (p == null || !p.owner().equals(from)) return Reply.wcf("SetChatImage", "Photo not found");
        messages.add(new Message(from, to, String.valueOf(p.id()), true, now()));
        return Reply.wcf("SetChatImage", "ok");
    }

    private int todaySuperlikes(String imei) {
        long since = midnight();
        int n = 0;
        for (Vote v : superlikesSent) if (v.voter.equals(imei) && v.at >= since) n++;
        return n;
    }

    private int todayMessages(String imei, boolean attachments) {
        long since = midnight();
        int n = 0;
        for (Message m : messages) if (m.from.equals(imei) && m.attachment == attachments && m.at >= since) n++;
        return n;
    }

    private Reply uploadPrivate(String imei, byte[] body) {
        if (!users.containsKey(imei)) return Reply.text("Unknown user");
        if (body.length == 0) return Reply.text("Empty image");
        int limit = toInt(config.get("A").getOrDefault("private_limit", "5"), 5);
        long count = privatePhotos.values().stream().filter(p -> p.owner().equals(imei)).count();
        if (count >= limit) return Reply.text("limit");
        int id = nextPrivateId++;
        privatePhotos.put(id, new PrivatePhoto(id, imei, body));
        return Reply.text("ok");
    }

    private Reply privateList(String imei) throws Exception {
        JSONArray rows = new JSONArray();
        for (PrivatePhoto p : privatePhotos.values()) {
            if (!p.owner().equals(imei)) continue;
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(p.id()));
            o.put("image", b64(p.image()));
            rows.put(o);
        }
        return Reply.wcf("DownloadPrivateList", rows);
    }

    private Reply privatePhoto(String id) {
        PrivatePhoto p = privatePhotos.get(toInt(id, -1));
        return p == null ? Reply.notFound() : Reply.image(p.image(), p.owner());
    }

    private Reply deletePrivate(String id) throws Exception {
        return Reply.wcf("DeletePrivate", privatePhotos.remove(toInt(id, -1)) != null ? "1" : "-1");
    }

    private Reply getSex(String imei) throws Exception {
        User u = users.get(imei);
        JSONObject o = new JSONObject();
        if (u == null) {
            o.put("desiredsex", "-1");
            return Reply.wcf("GetSex", o);
        }
        o.put("username", u.username);
        o.put("mysex", String.valueOf(u.mysex));
        o.put("desiredsex", String.valueOf(u.desiredsex));
        o.put("age", String.valueOf(u.age));
        o.put("city", u.city);
        o.put("photos", u.photo != null ? "1" : "0");
        o.put("validate", yesNo(u.photoApproved));
        o.put("isVip", yesNo(u.vip));
        o.put("banned", yesNo(u.banned));
        for (String p : PROFILE_INTS) o.put(p, String.valueOf(u.info.get(p)));
        return Reply.wcf("GetSex", o);
    }

    private Reply forgotPassword(String email) throws Exception {
        return Reply.wcf("ForgotPassword", byEmail(email) != null ? "A reminder was sent to " + email : "Unknown email");
    }
}
