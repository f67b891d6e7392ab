// Stands in for the company's web services (https://api.example/index.php/, https://tracker.example/index.php/) and for
// the Google endpoints the app reaches (Calendar v3, Sheets v4, OAuth2 token, FCM legacy send): one HTTPS server on
// 127.0.0.1 answering every route from stubs/server/data.json, each answer worked out from the data and the request;
// writes are kept in memory for the run. The run maps the hosts to 127.0.0.1 (-Djdk.net.hosts.file=stubs/server/hosts)
// and trusts the certificate made by tools/standin-cert.sh (-Djavax.net.ssl.trustStore).
package com.torvevex.standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter M_DD_Y = DateTimeFormatter.ofPattern("M/d/yyyy");
    /** designation ids the app counts as managers (ContactDaoKt). */
    private static final Set<String> MANAGER_ROLES = Set.of("1", "3", "13", "14", "18", "20", "21", "30");
    private static final Set<String> BASIC = Set.of(b64("API_USERNAME:API_PASSWORD"), b64("API_USER:API_PASSWORD"));
    private static final String MEDIA = "https://api.example/media/";
    private static final Pattern REL = Pattern.compile("@([+-]?\\d+)([dmy]?)( \\d\\d:\\d\\d:\\d\\d)?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
    private static HttpsServer server;
    private static JsonObject db;
    private static final Map<String, Long> sessions = new HashMap<>();
    private static final Map<String, byte[]> media = new HashMap<>();
    private static int seq, elsewhere;
    private static String route = "";

    private StandInServer() {}

    /** Starts the server once (later calls do nothing) and returns its port: 443 unless -Dstandin.port is set. If a
     *  copy of this class in another class loader of the JVM (another Robolectric sandbox) already serves, this copy
     *  talks to that one: data(), tokenFor() and reset() then go over https://127.0.0.1:port/standin/. */
    public static synchronized int start() {
        String running = System.getProperty("standin.running.port");
        if (server == null && running != null) return elsewhere = Integer.parseInt(running);
        if (server == null) try {
            reset();
            char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}),
                Integer.getInteger("standin.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in server"); t.setDaemon(true); return t; }));
            s.start();
            server = s;
            System.setProperty("standin.running.port", String.valueOf(s.getAddress().getPort()));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        return server.getAddress().getPort();
    }

    /** Reloads data.json, forgetting every write, session and upload of the run. */
    public static synchronized void reset() {
        if (elsewhere > 0) { other("reset"); return; }
        try {
            db = (JsonObject) resolve(JsonParser.parseString(Files.readString(dataFile())));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        sessions.clear();
        media.clear();
        seq = 5000;
        for (String k : List.of("mail_sent", "fcm_sent", "devices", "nominations")) db.add(k, new JsonArray());
        db.add("attendance_sheet", buildSheet());
    }

    /** The live data: what data.json holds plus every write of the run, and the records "mail_sent", "fcm_sent",
     *  "devices", "nominations" (arrays of what was sent) and "attendance_sheet" (rows of cells). Read it under a
     *  lock on StandInServer.class if the app may be writing at the same time. */
    public static synchronized JsonObject data() { return elsewhere > 0 ? JsonParser.parseString(other("data")).getAsJsonObject() : db; }

    /** Signs the user in without the log-in screen and returns the session token (for AuthPref / Auth-Token). */
    public static synchronized String tokenFor(long userId) {
        if (elsewhere > 0) return JsonParser.parseString(other("token?user_id=" + userId)).getAsString();
        contact(userId);
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, userId);
        return t;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server on 127.0.0.1:" + start() + " (data " + dataFile() + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    private static String other(String op) {
        try (InputStream in = new URL("https://127.0.0.1:" + elsewhere + "/standin/" + op).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static Path dataFile() {
        String p = System.getProperty("standin.data");
        if (p != null) return Paths.get(p);
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null && Files.exists(Paths.get(hosts).resolveSibling("data.json"))) return Paths.get(hosts).resolveSibling("data.json");
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.exists(d.resolve("stubs/server/data.json"))) return d.resolve("stubs/server/data.json");
        throw new IllegalStateException("stubs/server/data.json not found (set -Dstandin.data)");
    }

    /** The key: -Dstandin.keystore, else keystore.p12 beside the trust store, else app/target/standin; made if missing. */
    private static Path keystore() throws Exception {
        String p = System.getProperty("standin.keystore"), trust = System.getProperty("javax.net.ssl.trustStore");
        Path repo = dataFile().toAbsolutePath().getParent().getParent().getParent();
        Path ks = p != null ? Paths.get(p) : trust != null ? Paths.get(trust).resolveSibling("keystore.p12")
            : repo.resolve("app/target/standin/keystore.p12");
        if (!Files.exists(ks))
            new ProcessBuilder("bash", repo.resolve("tools/standin-cert.sh").toString(), ks.toAbsolutePath().getParent().toString())
                .inheritIO().start().waitFor();
        return ks;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Part(String name, String type, byte[] bytes) {}

    private static final class Req {
        final String method, path;
        final Headers h;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();
        JsonElement json = JsonNull.INSTANCE;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            h = ex.getRequestHeaders();
            p.putAll(form(ex.getRequestURI().getRawQuery()));
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Objects.toString(h.getFirst("Content-Type"), "");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
                for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                    int i = part.indexOf("\r\n\r\n");
                    if (i < 0) continue;
                    String head = part.substring(0, i), v = part.substring(i + 4);
                    if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                    Matcher n = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(head);
                    Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                    Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    if (!n.find()) continue;
                    if (f.find()) files.put(n.group(1), new Part(f.group(1), t.find() ? t.group(1) : "", v.getBytes(ISO_8859_1)));
                    else p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            } else {
                String s = new String(body, UTF_8).trim();
                if (s.startsWith("{") || s.startsWith("[")) {
                    json = JsonParser.parseString(s);
                    if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                    });
                } else p.putAll(form(s));
            }
        }

        String s(String k) { return p.getOrDefault(k, "").trim(); }
        String need(String k, String what) { if (s(k).isEmpty()) fail(what + " is required"); return s(k); }
        long l(String k) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { fail("Invalid " + k); return 0; } }
        String header(String k) { String v = h.getFirst(k); return v == null ? null : v.trim(); }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** An answer other than 200 (or a status 0 envelope with 200). */
    private static final class Http extends RuntimeException {
        final int code; final JsonElement body;
        Http(int code, JsonElement body) { super(body.toString(), null, false, false); this.code = code; this.body = body; }
    }

    private static void fail(String message) { throw new Http(200, env(0, message, null)); }

    private static JsonObject env(int status, String message, JsonElement values) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("method", route);
        if (values != null) o.add("values", values);
        return o;
    }

    private static JsonObject ok(String message, JsonElement values) { return env(1, message, values); }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (StandInServer.class) {
                String path = ex.getRequestURI().getPath();
                if (path.startsWith("/media/")) {
                    out = media(path.substring(7));
                    type = path.endsWith(".png") ? "image/png" : URLConnection.guessContentTypeFromName(path);
                    if (type == null) type = "application/octet-stream";
                } else out = GSON.toJson(dispatch(new Req(ex))).getBytes(UTF_8);
            }
        } catch (Http e) {
            code = e.code;
            out = GSON.toJson(e.body).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(env(0, "Server error: " + e, null)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private static JsonElement dispatch(Req r) {
        route = r.path;
        if (r.path.equals("/fcm/send")) return fcm(r);
        if (r.path.startsWith("/calendar/v3/")) return googleCalendar(r);
        if (r.path.startsWith("/v4/spreadsheets/")) return sheets(r);
        if (r.path.equals("/token")) return oauthToken(r);
        if (r.path.equals("/standin/data")) return db;
        if (r.path.equals("/standin/reset")) { reset(); return ok("Reset", null); }
        if (r.path.equals("/standin/token")) return new JsonPrimitive(tokenFor(r.l("user_id")));
        if (!r.path.startsWith("/index.php")) throw new Http(404, env(0, "Not found: " + r.path, null));
        return company(r);
    }

    // ---------------------------------------------------------------- company routes (?route=...)

    private static JsonElement company(Req r) {
        route = r.s("route");
        String basic = Objects.toString(r.header("Authorization"), "");
        if (!basic.startsWith("Basic ") || !BASIC.contains(basic.substring(6).trim()))
            throw new Http(401, env(0, "Unauthorized client", null));
        String token = r.header("Auth-Token");
        Long me = token == null ? null : sessions.get(token);
        boolean login = route.equals("apiv2/auth/login");
        // networklib calls (api/dev/*, the networklib changePassword) carry no session; they name the user in user_id
        boolean open = login || route.equals("remote_config") || route.equals("apiv2/profile/changePassword")
            || route.startsWith("api/dev/") && !route.equals("api/dev/updateProfilePicture");
        if (!login && (token != null && !token.isEmpty() && me == null || me == null && !open))
            throw new Http(401, env(0, "Your session has expired. Please log in again.", null));
        boolean post = !r.method.equals("GET");
        switch (route) {
            case "remote_config": return ok("Remote config", remoteConfig());
            case "apiv2/auth/login": return login(r);
            case "apiv2/auth/logout": sessions.remove(token); return ok("Logged out successfully", null);
            case "apiv2/device_info/addDeviceInfo": return deviceInfo(r, me);
            case "apiv2/contact/get": {
                JsonArray a = new JsonArray();
                list("contacts").stream().filter(c -> s(c, "status").equals("Active"))
                    .sorted(Comparator.comparing(StandInServer::fullName)).forEach(c -> a.add(contactOut(c)));
                return ok("Contacts", a);
            }
            case "apiv2/album/get": {
                JsonArray a = new JsonArray();
                list("albums").stream().sorted(Comparator.comparing((JsonObject o) -> s(o, "start_date")).reversed()).forEach(o -> {
                    JsonObject c = o.deepCopy();
                    if (!c.has("cover_image")) c.addProperty("cover_image", MEDIA + "album/" + l(o, "album_id") + ".png");
                    a.add(c);
                });
                return ok("Albums", a);
            }
            case "api/dev/updateProfilePicture": return picture(r, me);
            case "apiv2/profile/expertise": return post ? putExpertise(r, me) : ok("Expertise", expertiseOf(r.p.containsKey("user_id") ? r.l("user_id") : me));
            case "api/dev/getAllExpertise": return ok("Expertise", db.get("expertise"));
            case "apiv2/profile/update": return updateProfile(r, me);
            case "apiv2/profile/changePassword": return changePassword(r, me);
            case "apiv2/eom/get": return eomList();
            case "apiv2/eom_nomination/add": return nominate(r, me);
            case "apiv2/meeting/get": return getMeetings(r, me);
            case "apiv2/meeting/add": case "apiv2/meeting/update": return saveMeeting(r, me, route.endsWith("add"));
            case "apiv2/meeting/updateConfirmation": return rsvp(r, me);
            case "apiv2/meeting/delete": {
                JsonObject m = meeting(r.l("meeting_id"), me);
                if (l(m, "created_by") != me) fail("Only the organizer can delete this meeting");
                list("meetings").remove(m);
                return ok("Meeting deleted", null);
            }
            case "apiv2/contact/dashboard": return dashboard(r, me);
            case "apiv2/timeoff_tracker/getTimeOffs": case "apiv2/timeoff_tracker/getTimeOffRequests": return timeOffs(r, me, route.endsWith("Requests"));
            case "apiv2/timeoff_tracker/getTimeOffById": {
                JsonObject t = timeOff(r.l("id"));
                if (l(t, "requested_by") != me && approverEntry(t, me) == null) fail("Time off not found");
                return ok("Time off", timeOffOut(t, me));
            }
            case "apiv2/timeoff_tracker/getTimeOffHours": return timeOffHours(r, me);
            case "apiv2/timeoff_tracker/getManagers": {
                JsonArray a = new JsonArray();
                for (JsonObject c : superiors(me)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", String.valueOf(l(c, "id")));
                    o.addProperty("user_name", fullName(c));
                    a.add(o);
                }
                return ok("Managers", a);
            }
            case "apiv2/timeoff/addTimeOff": return addTimeOff(r, me);
            case "apiv2/timeoff/approveDenyTimeOffRequest": return approveDeny(r, me);
            case "apiv2/timeoff/cancelTimeOff": return cancelTimeOff(r, me);
            case "api/dev/getCalendarData": return calendarData(r);
            case "api/dev/getProjects": return projects(r, me);
            case "api/dev/getProjectTasks": {
                JsonObject p = find("projects", "project_id", r.l("project_id"), "Project not found");
                JsonObject o = ok("Tasks", new JsonObject());
                o.getAsJsonObject("values").add("taskList", p.get("tasks"));
                o.addProperty("client_name", s(p, "client_name"));
                return o;
            }
            case "api/dev/getTimeCardData": return timeCards(r, me);
            case "api/dev/manageTimeTrackerEntry": return saveTimeCard(r, me);
            case "api/dev/deleteTimeTrackerEntry": {
                JsonObject t = find("timecards", "task_id", r.l("task_id"), "Time entry not found");
                if (me != null && l(t, "user_id") != me && !isManager(contact(me))) fail("You cannot delete this time entry");
                list("timecards").remove(t);
                return ok("Time entry deleted", null);
            }
            case "api/dev/sendMail": return sendMail(r);
            default: throw new Http(404, env(0, "Unknown route: " + route, null));
        }
    }

    private static JsonObject remoteConfig() {
        JsonObject v = new JsonObject();
        db.getAsJsonObject("remote_config").entrySet().forEach(e ->
            v.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        JsonArray free = new JsonArray(), team = new JsonArray();
        list("contacts").stream().filter(c -> l(c, "employee_type") == 2).forEach(c -> free.add(l(c, "id")));
        for (JsonElement id : db.getAsJsonArray("devcomm_team")) {
            JsonObject m = new JsonObject();
            m.addProperty("id", id.getAsLong());
            m.addProperty("name", fullName(contact(id.getAsLong())));
            team.add(m);
        }
        v.addProperty("employee_config", "{\"freelancers\":" + free + "}");
        v.addProperty("devcomm_team_list", "{\"devcomm_team\":" + team + "}");
        v.addProperty("attendance_sheet_id", s(db.getAsJsonObject("attendance"), "spreadsheet_id"));
        return v;
    }

    private static JsonElement login(Req r) {
        String user = r.need("username", "User name").toLowerCase(), pass = r.need("password", "Password");
        if (!user.contains("@")) user += "@company.example";
        String u = user;
        JsonObject c = list("contacts").stream().filter(x -> s(x, "email").equalsIgnoreCase(u)).findFirst().orElse(null);
        if (c == null || !s(c, "password").equals(pass)) fail("Invalid email or password");
        if (!s(c, "status").equals("Active")) fail("Your account is not active");
        String token = tokenFor(l(c, "id"));
        if (r.p.containsKey("device_id")) deviceInfo(r, l(c, "id"));
        JsonObject o = contactOut(c);
        o.addProperty("auth_token", token);
        return ok("Logged in successfully", o);
    }

    private static JsonElement deviceInfo(Req r, long me) {
        String device = r.need("device_id", "Device id");
        JsonObject d = new JsonObject();
        d.addProperty("user_id", me);
        for (String k : List.of("device_id", "app_version", "device_hardware", "device_software", "dev_mode", "dev_platform",
            "dev_platform_type", "timezone_offset", "fcm_token")) if (r.p.containsKey(k)) d.addProperty(k, r.s(k));
        d.addProperty("updated_on", now());
        JsonArray a = db.getAsJsonArray("devices");
        for (int i = a.size() - 1; i >= 0; i--)
            if (s(a.get(i).getAsJsonObject(), "device_id").equals(device) && l(a.get(i).getAsJsonObject(), "user_id") == me) a.remove(i);
        a.add(d);
        return ok("Device info saved", null);
    }

    private static JsonElement picture(Req r, long me) {
        if (r.p.containsKey("user_id") && r.l("user_id") != me) fail("You can only change your own picture");
        Part f = r.files.get("profile_pic");
        if (f == null || f.bytes().length == 0) fail("Please choose a picture");
        String ext = f.name().contains(".") ? f.name().substring(f.name().lastIndexOf('.')).toLowerCase() : ".png";
        if (!f.type().startsWith("image/") && !List.of(".png", ".jpg", ".jpeg", ".webp", ".gif").contains(ext)) fail("The file is not an image");
        String name = "profile/" + me + "-" + (++seq) + ext;
        media.put(name, f.bytes());
        contact(me).addProperty("Image", MEDIA + name);
        JsonObject v = new JsonObject();
        v.addProperty("Image", MEDIA + name);
        return ok("Profile picture updated", v);
    }

    private static JsonArray expertiseOf(long user) {
        JsonObject c = contact(user), lv = obj(c, "expertise");
        JsonArray a = new JsonArray();
        for (JsonObject e : list("expertise")) {
            JsonObject o = new JsonObject();
            o.addProperty("expertise_id", s(e, "id"));
            o.addProperty("expertise_title", s(e, "title"));
            o.addProperty("expertise_level", lv.has(s(e, "id")) ? s(lv, s(e, "id")) : "0");
            o.addProperty("updated_on", mdy(s(c, "expertise_updated")));
            a.add(o);
        }
        return a;
    }

    private static JsonElement putExpertise(Req r, long me) {
        JsonElement items = r.json.isJsonObject() ? r.json.getAsJsonObject().get("expertise") : null;
        if (items == null || !items.isJsonArray()) fail("expertise list is required");
        JsonObject lv = obj(contact(me), "expertise");
        for (JsonElement e : items.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            String id = s(e.getAsJsonObject(), "expertise_id"), level = s(e.getAsJsonObject(), "expertise_level");
            if (list("expertise").stream().noneMatch(x -> s(x, "id").equals(id))) fail("Unknown expertise " + id);
            if (!level.matches("[0-3]")) fail("Invalid level for expertise " + id);
            lv.addProperty(id, level);
        }
        contact(me).addProperty("expertise_updated", LocalDate.now().toString());
        return ok("Expertise updated", null);
    }

    private static JsonElement updateProfile(Req r, long me) {
        if (r.p.containsKey("user_id") && r.l("user_id") != me) fail("You can only update your own profile");
        JsonObject c = contact(me);
        r.need("first_name", "First name");
        for (String k : List.of("first_name", "last_name", "address", "phone", "emergency_name", "emergency_relation", "emergency_phone", "whatsapp_number"))
            if (r.p.containsKey(k)) c.addProperty(k, r.s(k));
        if (!r.s("birth_date").isEmpty()) {
            LocalDate b = date(r.s("birth_date"));
            if (!b.isBefore(LocalDate.now())) fail("Birth date must be in the past");
            c.addProperty("birth_date", b.toString());
        }
        if (r.p.containsKey("employee_expertise")) {
            Set<String> chosen = new HashSet<>();
            for (String id : r.s("employee_expertise").split(",")) if (!id.isBlank()) chosen.add(id.trim().replaceFirst("^id_", ""));
            JsonObject lv = obj(c, "expertise");
            for (JsonObject e : list("expertise")) {
                String id = s(e, "id");
                if (!chosen.contains(id)) lv.remove(id);
                else if (s(lv, id).isEmpty() || s(lv, id).equals("0")) lv.addProperty(id, "1");
            }
        }
        return ok("Profile updated successfully", null);
    }

    private static JsonElement changePassword(Req r, Long me) {
        long id = me != null ? me : r.l("user_id");
        if (me != null && r.p.containsKey("user_id") && r.l("user_id") != me) fail("You can only change your own password");
        JsonObject c = contact(id);
        if (!s(c, "password").equals(r.need("current_password", "Current password"))) fail("Current password is incorrect");
        String n = r.need("new_password", "New password");
        if (n.length() < 6) fail("New password must have at least 6 characters");
        if (n.equals(s(c, "password"))) fail("New password must differ from the current one");
        c.addProperty("password", n);
        return ok("Password changed successfully", null);
    }

    private static JsonElement eomList() {
        JsonArray a = new JsonArray();
        for (JsonObject e : list("eom")) {
            JsonObject n = contact(l(e, "nominee")), o = new JsonObject();
            o.addProperty("eom_id", l(e, "eom_id"));
            o.addProperty("nomination_month", LocalDate.parse(s(e, "month")).format(DateTimeFormatter.ofPattern("yyyy_MM")));
            o.addProperty("nominated_by", e.has("nominated_by") ? fullName(contact(l(e, "nominated_by"))) : null);
            o.addProperty("nominee", l(n, "id"));
            o.addProperty("nominee_name", fullName(n));
            o.addProperty("nominee_image", image(n));
            o.addProperty("comments", s(e, "comments"));
            o.addProperty("elected_by", l(e, "elected_by"));
            a.add(o);
        }
        return ok("Employees of the month", a);
    }

    private static JsonElement nominate(Req r, long me) {
        long nominee = r.l("nominee");
        JsonObject n = contact(nominee);
        if (nominee == me) fail("You cannot nominate yourself");
        if (!s(n, "status").equals("Active")) fail("This employee cannot be nominated");
        String comments = r.need("comments", "Reason");
        String month = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM"));
        for (JsonObject x : list("nominations"))
            if (l(x, "nominated_by") == me && s(x, "month").equals(month)) fail("You have already nominated someone this month");
        JsonObject o = new JsonObject();
        o.addProperty("nominee", nominee);
        o.addProperty("comments", comments);
        o.addProperty("nominated_by", me);
        o.addProperty("month", month);
        o.addProperty("created_on", now());
        db.getAsJsonArray("nominations").add(o);
        return ok("Thank you! " + fullName(n) + " is nominated", null);
    }

    // ---------------------------------------------------------------- meetings

    private static boolean sees(JsonObject m, long me) {
        return l(m, "created_by") == me || list(m, "members").stream().anyMatch(x -> l(x, "member_id") == me);
    }

    private static JsonObject meeting(long id, long me) {
        JsonObject m = find("meetings", "meeting_id", id, "Meeting not found");
        if (!sees(m, me)) fail("Meeting not found");
        return m;
    }

    private static JsonObject meetingOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonObject p = list("projects").stream().filter(x -> l(x, "project_id") == l(m, "project_id")).findFirst().orElse(null);
        o.addProperty("project_name", p == null ? "" : s(p, "projectName"));
        String task = "";
        if (p != null) for (JsonObject t : list(p, "tasks")) if (l(t, "task_id") == l(m, "task_id")) task = s(t, "task_title");
        o.addProperty("task_name", task);
        for (JsonElement x : o.getAsJsonArray("members")) x.getAsJsonObject().addProperty("meeting_id", l(m, "meeting_id"));
        return o;
    }

    private static JsonElement getMeetings(Req r, long me) {
        if (r.p.containsKey("meeting_id")) return ok("Meeting", meetingOut(meeting(r.l("meeting_id"), me)));
        JsonArray a = new JsonArray();
        list("meetings").stream().filter(m -> sees(m, me)).sorted(Comparator.comparing(m -> s(m, "start_time"))).forEach(m -> a.add(meetingOut(m)));
        return ok("Meetings", a);
    }

    private static JsonElement saveMeeting(Req r, long me, boolean add) {
        JsonObject m = add ? new JsonObject() : meeting(r.l("meeting_id"), me);
        if (!add && l(m, "created_by") != me) fail("Only the organizer can update this meeting");
        String agenda = r.need("agenda", "Agenda"), tz = r.need("timezone", "Time zone"), start = r.need("start_time", "Start time");
        try { LocalDateTime.parse(start, DT); } catch (Exception e) { fail("Invalid start time"); }
        try { ZoneId.of(tz, ZoneId.SHORT_IDS); } catch (Exception e) { fail("Unknown time zone " + tz); }
        double duration = 0;
        try { duration = Double.parseDouble(r.s("duration")); } catch (NumberFormatException ignored) { }
        if (duration <= 0 || duration > 24) fail("Duration must be between 0 and 24 hours");
        long project = r.p.containsKey("project_id") ? r.l("project_id") : 0, task = r.p.containsKey("task_id") ? r.l("task_id") : 0;
        if (project != 0) {
            JsonObject p = find("projects", "project_id", project, "Project not found");
            if (task != 0 && list(p, "tasks").stream().noneMatch(t -> l(t, "task_id") == task)) fail("The task is not part of the project");
        } else if (task != 0) fail("A task needs a project");
        Map<Long, String> old = new HashMap<>();
        if (!add) list(m, "members").forEach(x -> old.put(l(x, "member_id"), s(x, "status")));
        LinkedHashSet<Long> ids = new LinkedHashSet<>(List.of(add ? me : l(m, "created_by")));
        for (String id : r.s("member_ids").split(",")) if (!id.isBlank()) {
            try { ids.add(Long.parseLong(id.trim())); } catch (NumberFormatException e) { fail("Invalid member " + id); }
        }
        JsonArray members = new JsonArray();
        for (long id : ids) {
            contact(id);
            JsonObject x = new JsonObject();
            x.addProperty("id", ++seq);
            x.addProperty("member_id", id);
            x.addProperty("status", old.getOrDefault(id, id == me ? "YES" : "PENDING"));
            members.add(x);
        }
        if (add) {
            m.addProperty("meeting_id", ++seq);
            m.addProperty("created_by", me);
            list("meetings").add(m);
        }
        m.addProperty("agenda", agenda);
        m.addProperty("purpose", r.s("purpose"));
        m.addProperty("location", r.s("location"));
        m.addProperty("start_time", start);
        m.addProperty("duration", duration);
        m.addProperty("timezone", tz);
        m.addProperty("project_id", project);
        m.addProperty("task_id", task);
        m.add("members", members);
        return ok(add ? "Meeting scheduled" : "Meeting updated", meetingOut(m));
    }

    private static JsonElement rsvp(Req r, long me) {
        JsonObject m = meeting(r.l("meeting_id"), me);
        String status = r.need("status", "Status").toUpperCase();
        if (!Set.of("PENDING", "YES", "NO", "MAYBE").contains(status)) fail("Invalid status " + status);
        JsonObject x = list(m, "members").stream().filter(o -> l(o, "member_id") == me).findFirst().orElse(null);
        if (x == null) fail("You are not invited to this meeting");
        x.addProperty("status", status);
        return ok("Your response is saved", meetingOut(m));
    }

    // ---------------------------------------------------------------- time off

    private static JsonObject timeOff(long id) { return find("timeoffs", "timeoff_id", id, "Time off not found"); }

    private static JsonObject approverEntry(JsonObject t, long user) {
        return list(t, "workflow").stream().filter(w -> l(w, "user_id") == user).findFirst().orElse(null);
    }

    private static int dayHours(JsonObject c) {
        try { return Integer.parseInt(s(c, "daily_work_hours")); } catch (NumberFormatException e) { return 9; }
    }

    /** Leave balance of a user for a year, in days: Approved time off is used, Pending is pending. */
    private static JsonObject leaveInfo(long user, int year) {
        JsonObject c = contact(user), a = obj(c, "leave_allowance");
        String[] allow = {"sick_leave", "casual_leave", "paid_leave", "balance"};
        String[] used = {"used_sick_leaves", "used_casual_leaves", "used_paid_leaves", "used_balance"};
        String[] pend = {"pending_sick_leaves", "pending_casual_leaves", "pending_paid_leaves", "pending_balance"};
        String[] avail = {"available_sick_leaves", "available_casual_leaves", "available_paid_leaves", "available_balance"};
        double[] al = new double[4], us = new double[4], pe = new double[4];
        for (int i = 0; i < 4; i++) al[i] = a.has(allow[i]) ? a.get(allow[i]).getAsDouble() : 0;
        for (JsonObject t : list("timeoffs")) {
            if (l(t, "requested_by") != user || LocalDate.parse(s(t, "start_date")).getYear() != year) continue;
            int k = List.of("SL", "CL", "PL").indexOf(s(t, "leave_type"));
            double days = Double.parseDouble(s(t, "hours")) / dayHours(c);
            if (s(t, "status").equals("Approved")) us[k < 0 ? 3 : k] += days;
            else if (s(t, "status").equals("Pending")) pe[k < 0 ? 3 : k] += days;
        }
        JsonObject o = new JsonObject();
        double total = 0, u = 0, p = 0;
        for (int i = 0; i < 4; i++) {
            o.addProperty(allow[i], round(al[i]));
            o.addProperty(used[i], round(us[i]));
            o.addProperty(pend[i], round(pe[i]));
            o.addProperty(avail[i], round(al[i] - us[i] - pe[i]));
            total += al[i]; u += us[i]; p += pe[i];
        }
        o.addProperty("total_leaves", round(total));
        o.addProperty("used_leaves", round(u));
        o.addProperty("total_used", round(u));
        o.addProperty("total_pending", round(p));
        o.addProperty("balance_leaves", round(total - u));
        o.addProperty("total_available", round(total - u - p));
        return o;
    }

    private static JsonObject timeOffOut(JsonObject t, long viewer) {
        JsonObject o = t.deepCopy(), c = contact(l(t, "requested_by"));
        o.remove("document");
        o.addProperty("user_name", fullName(c));
        o.addProperty("emp_id", String.valueOf(l(c, "employee_id")));
        o.addProperty("tsk_user_id", String.valueOf(l(c, "id")));
        o.addProperty("office_location", s(c, "office_location"));
        o.addProperty("tsk_ids", "");
        o.addProperty("leave_day", (int) Math.ceil(Double.parseDouble(s(t, "hours")) / dayHours(c) - 1e-9));
        if (!o.has("updated_on")) o.addProperty("updated_on", s(t, "created_on"));
        o.addProperty("cancel_request", s(t, "status").equals("Cancelled") ? 1 : 0);
        o.addProperty("document_file", t.has("document") ? MEDIA + s(t, "document") : "");
        for (JsonElement e : o.getAsJsonArray("workflow")) {
            JsonObject w = e.getAsJsonObject(), a = contact(l(w, "user_id"));
            w.addProperty("user_name", fullName(a));
            w.addProperty("user_image", image(a));
            if (!w.has("updated_on")) w.addProperty("updated_on", s(w, "created_on"));
        }
        JsonObject mine = approverEntry(t, viewer);
        o.addProperty("action_status", mine != null ? s(mine, "status") : s(t, "status"));
        o.add("leave_info", leaveInfo(l(c, "id"), LocalDate.parse(s(t, "start_date")).getYear()));
        return o;
    }

    private static JsonElement timeOffs(Req r, long me, boolean requests) {
        int year = r.s("year").isEmpty() ? LocalDate.now().getYear() : (int) r.l("year");
        JsonArray a = new JsonArray();
        list("timeoffs").stream()
            .filter(t -> LocalDate.parse(s(t, "start_date")).getYear() == year)
            .filter(t -> requests ? l(t, "requested_by") != me && approverEntry(t, me) != null : l(t, "requested_by") == me)
            .sorted(Comparator.comparing((JsonObject t) -> s(t, "start_date")).reversed())
            .forEach(t -> a.add(timeOffOut(t, me)));
        JsonObject o = ok(requests ? "Time off requests" : "Time offs", a), attrs = new JsonObject();
        attrs.add("leave_info", leaveInfo(me, year));
        o.add("attrs", attrs);
        return o;
    }

    private static boolean holiday(LocalDate d, String office) {
        return holidays(d, d).stream().anyMatch(h -> !h.has("office_id") || s(h, "office_id").equals(office));
    }

    private static int workingHours(JsonObject c, LocalDate from, LocalDate to) {
        int days = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6 && !holiday(d, s(c, "office_location"))) days++;
        return days * dayHours(c);
    }

    private static JsonElement timeOffHours(Req r, long me) {
        LocalDate from = date(r.need("start_date", "Start date")), to = date(r.need("end_date", "End date"));
        if (to.isBefore(from)) fail("End date must not be before start date");
        JsonObject v = new JsonObject();
        v.addProperty("timeoff_hours", workingHours(contact(me), from, to));
        return ok("Time off hours", v);
    }

    /** The chain of people a user reports to: those who can approve the user's time off. */
    private static List<JsonObject> superiors(long user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c = contact(user); c.has("reports_to") && out.size() < 20; ) out.add(c = contact(l(c, "reports_to")));
        return out;
    }

    private static JsonElement addTimeOff(Req r, long me) {
        LocalDate from = date(r.need("start_date", "Start date")), to = date(r.need("end_date", "End date"));
        if (to.isBefore(from)) fail("End date must not be before start date");
        double hours;
        try { hours = Double.parseDouble(r.need("hours", "Hours")); } catch (NumberFormatException e) { fail("Invalid hours"); return null; }
        JsonObject c = contact(me);
        int max = workingHours(c, from, to);
        if (hours <= 0) fail("Please enter time off hours");
        if (max == 0) fail("The chosen days are holidays or weekends");
        if (hours > max) fail("Time off hours exceed the " + max + " working hours of the chosen days");
        String type = r.need("leave_type", "Leave type");
        if (!Set.of("SL", "CL").contains(type)) fail("Invalid leave type " + type);
        r.need("details", "Reason");
        for (JsonObject t : list("timeoffs"))
            if (l(t, "requested_by") == me && Set.of("Pending", "Approved").contains(s(t, "status"))
                && !LocalDate.parse(s(t, "start_date")).isAfter(to) && !LocalDate.parse(s(t, "end_date")).isBefore(from))
                fail("You already have time off between " + s(t, "start_date") + " and " + s(t, "end_date"));
        String tl = r.s("tl_hod");
        JsonArray wf = new JsonArray();
        if (!tl.isEmpty()) {
            long id = r.l("tl_hod");
            if (superiors(me).stream().noneMatch(x -> l(x, "id") == id)) fail("Please choose your team lead or head of department");
            wf.add(step(id, "Pending", ""));
        } else if (!superiors(me).isEmpty()) fail("Please choose your team lead or head of department");
        JsonObject t = new JsonObject();
        t.addProperty("timeoff_id", ++seq);
        t.addProperty("requested_by", me);
        t.addProperty("leave_type", type);
        t.addProperty("start_date", from.toString());
        t.addProperty("end_date", to.toString());
        t.addProperty("hours", r.s("hours"));
        t.addProperty("full_day", Boolean.parseBoolean(r.s("full_day")));
        t.addProperty("details", r.s("details"));
        t.addProperty("status", wf.size() == 0 ? "Approved" : "Pending");
        t.addProperty("created_on", now());
        t.add("workflow", wf);
        Part doc = r.files.containsKey("document_file") ? r.files.get("document_file") : r.files.get("documentFile");
        if (doc != null && doc.bytes().length > 0) {
            String name = "documents/" + seq + "-" + doc.name().replaceAll("[^A-Za-z0-9._-]", "_");
            media.put(name, doc.bytes());
            t.addProperty("document", name);
        }
        list("timeoffs").add(t);
        return ok("Time off applied successfully", null);
    }

    private static JsonObject step(long user, String status, String details) {
        JsonObject w = new JsonObject();
        w.addProperty("user_id", user);
        w.addProperty("status", status);
        w.addProperty("details", details);
        w.addProperty("created_on", now());
        w.addProperty("updated_on", now());
        return w;
    }

    private static JsonElement approveDeny(Req r, long me) {
        JsonObject t = timeOff(r.l("request_id"));
        if (r.p.containsKey("requsted_user_id") && r.l("requsted_user_id") != l(t, "requested_by")) fail("The request does not belong to this employee");
        if (!s(t, "status").equals("Pending")) fail("This request is already " + s(t, "status"));
        JsonArray wf = t.getAsJsonArray("workflow");
        if (wf.size() == 0 || l(wf.get(0).getAsJsonObject(), "user_id") != me) fail("You cannot act on this request");
        String action = r.need("request_action", "Action");
        if (!Set.of("Approved", "Denied").contains(action)) fail("Invalid action " + action);
        JsonObject w = wf.get(0).getAsJsonObject();
        w.addProperty("status", action);
        w.addProperty("details", r.s("details"));
        w.addProperty("updated_on", now());
        String name = fullName(contact(l(t, "requested_by")));
        if (action.equals("Denied")) {
            t.addProperty("status", "Denied");
            return ok("Time off of " + name + " denied", null);
        }
        if (!r.s("tl_hod").isEmpty()) {
            long next = r.l("tl_hod");
            if (superiors(me).stream().noneMatch(x -> l(x, "id") == next)) fail("The next approver must be one of your managers");
            if (next == l(t, "requested_by")) fail("The employee cannot approve their own time off");
            JsonArray chain = new JsonArray();
            chain.add(step(next, "Pending", ""));
            chain.addAll(wf);
            t.add("workflow", chain);
            return ok("Time off of " + name + " forwarded to " + fullName(contact(next)), null);
        }
        t.addProperty("status", "Approved");
        return ok("Time off of " + name + " approved", null);
    }

    private static JsonElement cancelTimeOff(Req r, long me) {
        JsonObject t = timeOff(r.l("id"));
        if (l(t, "requested_by") != me || r.p.containsKey("user_id") && r.l("user_id") != me) fail("You can only cancel your own time off");
        if (!Set.of("Pending", "Approved").contains(s(t, "status"))) fail("This request is already " + s(t, "status"));
        if (!LocalDate.parse(s(t, "start_date")).isAfter(LocalDate.now())) fail("Time off that has started cannot be cancelled");
        t.addProperty("status", "Cancelled");
        t.addProperty("updated_on", now());
        return ok("Time off cancelled", null);
    }

    private static JsonElement dashboard(Req r, long me) {
        LocalDate day = r.s("date").isEmpty() ? LocalDate.now() : date(r.s("date"));
        long meetings = list("meetings").stream().filter(m -> sees(m, me) && s(m, "start_time").startsWith(day.toString())).count();
        long requests = list("timeoffs").stream().filter(t -> s(t, "status").equals("Pending") && t.getAsJsonArray("workflow").size() > 0
            && l(t.getAsJsonArray("workflow").get(0).getAsJsonObject(), "user_id") == me).count();
        int minutes = list("timecards").stream().filter(t -> l(t, "user_id") == me && s(t, "taskDate").equals(day.toString()))
            .mapToInt(t -> minutes(s(t, "taskHours"))).sum();
        JsonObject v = new JsonObject();
        v.addProperty("meetings", String.valueOf(meetings));
        v.add("leave_info", leaveInfo(me, day.getYear()));
        v.addProperty("time_off", String.valueOf(requests));
        v.addProperty("time_tracker", String.format("%d.%02d", minutes / 60, minutes % 60));
        return ok("Dashboard", v);
    }

    // ---------------------------------------------------------------- calendar, projects, time cards, mail

    /** Holidays in [from, to], with their dates worked out ("MM-dd" recurs every year). */
    private static List<JsonObject> holidays(LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : list("holidays")) for (int y = from.getYear(); y <= to.getYear(); y++) {
            String st = s(h, "start"), en = h.has("end") ? s(h, "end") : st;
            if (st.length() > 5 && y != from.getYear()) break;
            LocalDate a = LocalDate.parse(st.length() == 5 ? y + "-" + st : st), b = LocalDate.parse(en.length() == 5 ? y + "-" + en : en);
            if (b.isBefore(from) || a.isAfter(to)) continue;
            JsonObject o = h.deepCopy();
            o.addProperty("start", a.toString());
            o.addProperty("end", b.toString());
            out.add(o);
        }
        return out;
    }

    private static JsonObject item(long id, String title, LocalDate start, LocalDate end, String event, String color, String office) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("allDay", true);
        o.addProperty("backgroundColor", color);
        o.addProperty("textColor", "#ffffff");
        o.addProperty("start", start.toString());
        o.addProperty("end", end.toString());
        o.addProperty("className", event);
        o.addProperty("title", title);
        o.addProperty("event", event);
        if (office != null) o.addProperty("office_id", Short.parseShort(office));
        return o;
    }

    private static JsonElement calendarData(Req r) {
        LocalDate from = date(r.need("start_date", "Start date")), to = date(r.need("end_date", "End date"));
        if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 800) fail("Invalid date range");
        JsonArray hol = new JsonArray(), leaves = new JsonArray(), bdays = new JsonArray(), anniv = new JsonArray();
        for (JsonObject h : holidays(from, to)) {
            String office = h.has("office_id") ? s(h, "office_id") : null;
            String city = office == null ? "" : " - " + s(find("offices", "id", Long.parseLong(office), "Office not found"), "city");
            hol.add(item(0, s(h, "title") + city, LocalDate.parse(s(h, "start")), LocalDate.parse(s(h, "end")), "holidays", "#ff7043", office));
        }
        for (JsonObject t : list("timeoffs")) {
            LocalDate a = LocalDate.parse(s(t, "start_date")), b = LocalDate.parse(s(t, "end_date"));
            if (!s(t, "status").equals("Approved") || b.isBefore(from) || a.isAfter(to)) continue;
            JsonObject c = contact(l(t, "requested_by"));
            JsonObject o = item(l(c, "id"), fullName(c) + " - On Leave", a, b, "leaves", "#ab47bc", s(c, "office_location"));
            long days = ChronoUnit.DAYS.between(a, b) + 1;
            o.addProperty("leave_type", Double.parseDouble(s(t, "hours")) < days * dayHours(c) ? "half" : "full");
            leaves.add(o);
        }
        for (JsonObject c : list("contacts")) {
            if (!s(c, "status").equals("Active")) continue;
            for (int y = from.getYear(); y <= to.getYear(); y++) {
                LocalDate b = yearly(s(c, "birth_date"), y), h = yearly(s(c, "hire_date"), y);
                if (b != null && !b.isBefore(from) && !b.isAfter(to))
                    bdays.add(item(l(c, "id"), fullName(c) + "'s Birthday", b, b, "birthdays", "#29b6f6", s(c, "office_location")));
                int years = h == null ? 0 : y - LocalDate.parse(s(c, "hire_date")).getYear();
                if (years > 0 && !h.isBefore(from) && !h.isAfter(to))
                    anniv.add(item(l(c, "id"), fullName(c) + " - " + years + (years == 1 ? " Year" : " Years") + " at Work", h, h, "anniversary", "#66bb6a", s(c, "office_location")));
            }
        }
        JsonObject v = new JsonObject();
        v.add("holidays", hol);
        v.add("leaves", leaves);
        v.add("birthdays", bdays);
        v.add("anniversary", anniv);
        return ok("Calendar data", v);
    }

    private static LocalDate yearly(String date, int year) {
        if (date.isEmpty()) return null;
        LocalDate d = LocalDate.parse(date);
        return d.getMonthValue() == 2 && d.getDayOfMonth() == 29 && !Year.isLeap(year) ? null : d.withYear(year);
    }

    private static boolean isManager(JsonObject c) { return MANAGER_ROLES.contains(s(c, "role_id")); }

    private static boolean member(JsonObject project, long user) {
        return project.getAsJsonArray("members").contains(new JsonPrimitive(user)) || isManager(contact(user));
    }

    private static JsonElement projects(Req r, Long me) {
        long user = r.p.containsKey("user_id") ? r.l("user_id") : me == null ? -1 : me;
        contact(user);
        JsonArray a = new JsonArray();
        for (JsonObject p : list("projects")) if (member(p, user)) {
            JsonObject o = new JsonObject();
            for (String k : List.of("project_id", "projectName", "projectstatus_id")) o.add(k, p.get(k));
            a.add(o);
        }
        JsonObject o = ok("Projects", new JsonObject());
        o.getAsJsonObject("values").add("projectList", a);
        o.addProperty("discontinue_status_id", s(db, "discontinue_status_id"));
        return o;
    }

    /** Hours written h.mm ("1.30" is an hour and a half). */
    private static int minutes(String hours) {
        Matcher m = Pattern.compile("(\\d*)(?:[.:](\\d{1,2}))?").matcher(hours.trim());
        if (hours.isBlank() || !m.matches()) fail("Invalid hours " + hours);
        int h = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1)), mm = m.group(2) == null ? 0 : Integer.parseInt((m.group(2) + "0").substring(0, 2));
        if (mm >= 60) fail("Minutes must be below 60 in " + hours);
        return h * 60 + mm;
    }

    private static JsonObject timeCardOut(JsonObject t) {
        JsonObject c = contact(l(t, "user_id")), p = find("projects", "project_id", l(t, "project_id"), "Project not found"), o = t.deepCopy();
        JsonObject task = list(p, "tasks").stream().filter(x -> l(x, "task_id") == l(t, "trackertask_id")).findFirst().orElse(new JsonObject());
        o.remove("user_id");
        o.addProperty("emp_id", l(c, "id"));
        o.addProperty("employee_id", l(c, "employee_id"));
        o.addProperty("tsk_user_id", l(c, "id"));
        o.addProperty("clientId", l(p, "clientId"));
        o.addProperty("clientname", s(p, "client_name"));
        o.addProperty("prjname", s(p, "projectName"));
        o.addProperty("empname", fullName(c));
        o.addProperty("task_no", s(task, "task_short_name"));
        o.addProperty("taskIssue", s(task, "task_title"));
        o.addProperty("billableHours", s(t, "taskHours"));
        o.addProperty("billcomment", "");
        o.addProperty("taskStatus", s(p, "projectstatus_id").equals(s(db, "discontinue_status_id")) ? "Closed" : "Open");
        return o;
    }

    private static JsonElement timeCards(Req r, Long me) {
        long user = r.p.containsKey("user_id") ? r.l("user_id") : me == null ? -1 : me;
        contact(user);
        LocalDate from = date(r.need("start_date", "Start date")), to = date(r.need("end_date", "End date"));
        long project = r.p.containsKey("project_id") ? r.l("project_id") : 0;
        JsonArray a = new JsonArray();
        list("timecards").stream().filter(t -> l(t, "user_id") == user && (project == 0 || l(t, "project_id") == project))
            .filter(t -> !LocalDate.parse(s(t, "taskDate")).isBefore(from) && !LocalDate.parse(s(t, "taskDate")).isAfter(to))
            .sorted(Comparator.comparing((JsonObject t) -> s(t, "taskDate")).reversed()).forEach(t -> a.add(timeCardOut(t)));
        JsonObject o = ok("Time cards", new JsonObject());
        o.getAsJsonObject("values").add("timeCardData", a);
        return o;
    }

    private static JsonElement saveTimeCard(Req r, Long me) {
        long user = r.l("user_id");
        JsonObject c = contact(user);
        if (me != null && me != user && !isManager(contact(me))) fail("You can only log your own time");
        JsonObject p = find("projects", "project_id", r.l("project_id"), "Project not found");
        if (!member(p, user)) fail(fullName(c) + " is not on project " + s(p, "projectName"));
        if (s(p, "projectstatus_id").equals(s(db, "discontinue_status_id"))) fail("Project " + s(p, "projectName") + " is discontinued");
        long task = r.p.containsKey("task_id") ? r.l("task_id") : 0;
        if (task != 0 && list(p, "tasks").stream().noneMatch(t -> l(t, "task_id") == task)) fail("The task is not part of the project");
        LocalDate day = date(r.need("task_date", "Date"));
        if (day.isAfter(LocalDate.now())) fail("Time cannot be logged for a future date");
        int m = minutes(r.need("task_hours", "Hours"));
        if (m == 0) fail("Hours must be more than zero");
        r.need("task_title", "Title");
        r.need("task_desc", "Description");
        boolean edit = r.p.containsKey("time_tracker_id") && r.l("time_tracker_id") != 0;
        JsonObject t = edit ? find("timecards", "task_id", r.l("time_tracker_id"), "Time entry not found") : new JsonObject();
        if (edit && l(t, "user_id") != user) fail("This time entry belongs to someone else");
        int day_total = list("timecards").stream().filter(x -> x != t && l(x, "user_id") == user && s(x, "taskDate").equals(day.toString()))
            .mapToInt(x -> minutes(s(x, "taskHours"))).sum();
        if (day_total + m > 24 * 60) fail("More than 24 hours in a day");
        if (!edit) {
            t.addProperty("task_id", ++seq);
            list("timecards").add(t);
        }
        t.addProperty("user_id", user);
        t.addProperty("project_id", l(p, "project_id"));
        t.addProperty("trackertask_id", task);
        t.addProperty("taskDate", day.toString());
        t.addProperty("taskHours", r.s("task_hours"));
        t.addProperty("taskTitle", r.s("task_title"));
        t.addProperty("taskDescription", r.s("task_desc"));
        return ok(edit ? "Time entry updated" : "Time entry added", timeCardOut(t));
    }

    private static JsonElement sendMail(Req r) {
        JsonArray to = new JsonArray();
        for (String a : r.need("to", "Recipient").split(",")) {
            if (!EMAIL.matcher(a.trim()).matches()) fail("Invalid recipient " + a.trim());
            to.add(a.trim());
        }
        if (!r.s("from").isEmpty() && !EMAIL.matcher(r.s("from")).matches()) fail("Invalid sender " + r.s("from"));
        JsonObject m = new JsonObject();
        m.add("to", to);
        m.addProperty("from", r.s("from"));
        m.addProperty("from_name", r.s("from_name"));
        m.addProperty("subject", r.need("subject", "Subject"));
        m.addProperty("html_body", r.need("html_body", "Message"));
        m.addProperty("sent_on", now());
        db.getAsJsonArray("mail_sent").add(m);
        return ok("Mail sent to " + to.size() + " recipient(s)", null);
    }

    // ---------------------------------------------------------------- Google and FCM

    private static Http googleError(int code, String reason, String message) {
        JsonObject e = new JsonObject(), err = new JsonObject(), one = new JsonObject();
        one.addProperty("domain", "global");
        one.addProperty("reason", reason);
        one.addProperty("message", message);
        JsonArray errs = new JsonArray();
        errs.add(one);
        err.addProperty("code", code);
        err.addProperty("message", message);
        err.add("errors", errs);
        e.add("error", err);
        return new Http(code, e);
    }

    private static void bearer(Req r) {
        String a = Objects.toString(r.header("Authorization"), "");
        if (!a.startsWith("Bearer ") || a.length() < 8) throw googleError(401, "authError", "Request is missing valid authentication credentials");
    }

    private static JsonElement oauthToken(Req r) {
        if (r.s("grant_type").isEmpty()) throw new Http(400, JsonParser.parseString("{\"error\":\"invalid_request\"}"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", "ya29.standin-" + UUID.randomUUID());
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3599);
        return o;
    }

    private static JsonElement googleCalendar(Req r) {
        bearer(r);
        String[] p = r.path.substring("/calendar/v3/".length()).split("/");
        if (p.length == 3 && p[0].equals("users") && p[2].equals("calendarList")) {
            JsonArray items = new JsonArray();
            for (JsonObject c : list("google_calendars")) {
                JsonObject o = new JsonObject();
                o.addProperty("kind", "calendar#calendarListEntry");
                for (String k : List.of("id", "summary", "backgroundColor")) o.add(k, c.get(k));
                o.addProperty("accessRole", "reader");
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("kind", "calendar#calendarList");
            o.add("items", items);
            return o;
        }
        if (p.length != 3 || !p[0].equals("calendars") || !p[2].equals("events")) throw googleError(404, "notFound", "Not Found");
        String id = URLDecoder.decode(p[1], UTF_8);
        JsonObject cal = list("google_calendars").stream().filter(c -> s(c, "id").equals(id)).findFirst()
            .orElseThrow(() -> googleError(404, "notFound", "Not Found"));
        if (r.s("orderBy").equals("startTime") && !r.s("singleEvents").equals("true"))
            throw googleError(400, "invalid", "The requested ordering is not available for the particular query.");
        Instant min = r.s("timeMin").isEmpty() ? Instant.MIN : OffsetDateTime.parse(r.s("timeMin")).toInstant();
        Instant max = r.s("timeMax").isEmpty() ? Instant.MAX : OffsetDateTime.parse(r.s("timeMax")).toInstant();
        JsonArray items = new JsonArray();
        list(cal, "events").stream().sorted(Comparator.comparing(e -> s(e, "start"))).forEach(e -> {
            boolean allDay = e.has("all_day") && e.get("all_day").getAsBoolean();
            Instant a = instant(s(e, "start")), b = instant(s(e, "end"));
            if (!b.isAfter(min) || !a.isBefore(max)) return;
            JsonObject o = new JsonObject(), st = new JsonObject(), en = new JsonObject();
            o.addProperty("kind", "calendar#event");
            o.addProperty("id", s(e, "id"));
            o.addProperty("status", "confirmed");
            o.addProperty("summary", s(e, "summary"));
            if (e.has("description")) o.addProperty("description", s(e, "description"));
            o.addProperty("created", "2026-01-01T00:00:00.000Z");
            st.addProperty(allDay ? "date" : "dateTime", allDay ? s(e, "start") : a.toString());
            en.addProperty(allDay ? "date" : "dateTime", allDay ? s(e, "end") : b.toString());
            o.add("start", st);
            o.add("end", en);
            items.add(o);
        });
        JsonObject o = new JsonObject();
        o.addProperty("kind", "calendar#events");
        o.addProperty("summary", s(cal, "summary"));
        o.add("items", items);
        return o;
    }

    private static Instant instant(String s) {
        return s.length() == 10 ? LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant() : LocalDateTime.parse(s, DT).toInstant(ZoneOffset.UTC);
    }

    /** The attendance sheet of this month: title row, day numbers, weekdays, then one row per employee of the office. */
    private static JsonArray buildSheet() {
        JsonObject at = db.getAsJsonObject("attendance");
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
        List<List<String>> g = new ArrayList<>();
        g.add(new ArrayList<>(List.of("Emp", s(at, "title") + " " + first.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)))));
        g.add(new ArrayList<>(List.of("", "Name")));
        g.add(new ArrayList<>(List.of("", "")));
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            g.get(1).add(String.valueOf(d));
            g.get(2).add(new java.text.SimpleDateFormat("EEE").format(Date.from(first.withDayOfMonth(d).atStartOfDay(ZoneId.systemDefault()).toInstant())));
        }
        for (JsonObject c : list("contacts")) {
            if (!s(c, "office_location").equals(s(at, "office")) || !s(c, "status").equals("Active")) continue;
            List<String> row = new ArrayList<>(List.of("DC-" + l(c, "employee_id"), fullName(c)));
            for (int d = 1; d <= today.lengthOfMonth(); d++) row.add("");
            obj(obj(at, "marks"), String.valueOf(l(c, "id"))).entrySet().forEach(e -> {
                LocalDate d = LocalDate.parse(e.getKey());
                if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) row.set(d.getDayOfMonth() + 1, e.getValue().getAsString());
            });
            g.add(row);
        }
        return GSON.toJsonTree(g).getAsJsonArray();
    }

    private static int col(String letters) {
        int n = 0;
        for (char ch : letters.toCharArray()) n = n * 26 + (ch - 'A' + 1);
        return n - 1;
    }

    private static JsonElement sheets(Req r) {
        bearer(r);
        String[] p = r.path.substring("/v4/spreadsheets/".length()).split("/", 3);
        JsonObject at = db.getAsJsonObject("attendance");
        if (!p[0].equals(s(at, "spreadsheet_id"))) throw googleError(404, "notFound", "Requested entity was not found.");
        if (p.length < 3 || !p[1].equals("values")) throw googleError(404, "notFound", "Not Found");
        String range = URLDecoder.decode(p[2].replace("+", "%2B"), UTF_8);
        // The book has one sheet: any sheet name is taken as it; a bare name that is no A1 reference means the whole sheet.
        String a1 = "([A-Za-z]{0,3})(\\d*)(?::([A-Za-z]{0,3})(\\d*))?", sheet = s(at, "title"), cells = range;
        if (range.contains("!")) {
            sheet = range.substring(0, range.lastIndexOf('!')).replaceAll("^'|'$", "");
            cells = range.substring(range.lastIndexOf('!') + 1);
        } else if (!range.matches(a1)) { sheet = range.replaceAll("^'|'$", ""); cells = ""; }
        Matcher m = Pattern.compile(a1).matcher(cells);
        if (!m.matches()) throw googleError(400, "badRequest", "Unable to parse range: " + range);
        int c0 = m.group(1).isEmpty() ? 0 : col(m.group(1).toUpperCase()), r0 = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)) - 1;
        int c1 = m.group(3) == null ? (m.group(1).isEmpty() ? 9999 : c0) : m.group(3).isEmpty() ? 9999 : col(m.group(3).toUpperCase());
        int r1 = m.group(3) == null ? (m.group(2).isEmpty() ? 99999 : r0) : m.group(4).isEmpty() ? 99999 : Integer.parseInt(m.group(4)) - 1;
        JsonArray grid = db.getAsJsonArray("attendance_sheet");
        JsonObject o = new JsonObject();
        if (r.method.equals("GET")) {
            JsonArray rows = new JsonArray();
            for (int i = r0; i <= r1 && i < grid.size(); i++) {
                JsonArray src = grid.get(i).getAsJsonArray(), row = new JsonArray();
                for (int j = c0; j <= c1 && j < src.size(); j++) row.add(src.get(j));
                while (row.size() > 0 && row.get(row.size() - 1).getAsString().isEmpty()) row.remove(row.size() - 1);
                rows.add(row);
            }
            while (rows.size() > 0 && rows.get(rows.size() - 1).getAsJsonArray().size() == 0) rows.remove(rows.size() - 1);
            o.addProperty("range", "'" + sheet + "'!" + (cells.isEmpty() ? "A1:ZZ" + grid.size() : cells));
            o.addProperty("majorDimension", "ROWS");
            if (rows.size() > 0) o.add("values", rows);
            return o;
        }
        if (!Set.of("RAW", "USER_ENTERED").contains(r.s("valueInputOption")))
            throw googleError(400, "badRequest", "'valueInputOption' is required but not specified");
        JsonElement values = r.json.isJsonObject() ? r.json.getAsJsonObject().get("values") : null;
        if (values == null || !values.isJsonArray()) throw googleError(400, "badRequest", "values are required");
        int count = 0, rowsN = 0, colsN = 0;
        for (int i = 0; i < values.getAsJsonArray().size(); i++) {
            JsonArray in = values.getAsJsonArray().get(i).getAsJsonArray();
            if (r0 + i > r1) throw googleError(400, "badRequest", "Requested writing within range " + range + ", but tried writing to row " + (r0 + i + 1));
            while (grid.size() <= r0 + i) grid.add(new JsonArray());
            JsonArray row = grid.get(r0 + i).getAsJsonArray();
            for (int j = 0; j < in.size(); j++) {
                if (c0 + j > c1) throw googleError(400, "badRequest", "Requested writing within range " + range + ", but tried writing to column " + (c0 + j + 1));
                while (row.size() <= c0 + j) row.add("");
                row.set(c0 + j, new JsonPrimitive(in.get(j).isJsonNull() ? "" : in.get(j).getAsString()));
                count++;
            }
            rowsN++;
            colsN = Math.max(colsN, in.size());
        }
        o.addProperty("spreadsheetId", p[0]);
        o.addProperty("updatedRange", "'" + sheet + "'!" + cells);
        o.addProperty("updatedRows", rowsN);
        o.addProperty("updatedColumns", colsN);
        o.addProperty("updatedCells", count);
        return o;
    }

    private static JsonElement fcm(Req r) {
        String key = Objects.toString(r.header("Authorization"), "");
        if (!key.startsWith("key=") || key.length() < 5) throw new Http(401, new JsonPrimitive("Unauthorized"));
        if (!r.json.isJsonObject()) throw new Http(400, new JsonPrimitive("JSON body expected"));
        JsonObject b = r.json.getAsJsonObject(), res = new JsonObject(), o = new JsonObject();
        boolean sent = !s(b, "to").isEmpty();
        if (sent) {
            res.addProperty("message_id", "0:" + System.nanoTime() + "%standin");
            JsonObject rec = b.deepCopy();
            rec.addProperty("sent_on", now());
            db.getAsJsonArray("fcm_sent").add(rec);
        } else res.addProperty("error", "MissingRegistration");
        JsonArray results = new JsonArray();
        results.add(res);
        o.addProperty("multicast_id", System.nanoTime());
        o.addProperty("success", sent ? 1 : 0);
        o.addProperty("failure", sent ? 0 : 1);
        o.addProperty("canonical_ids", 0);
        o.add("results", results);
        return o;
    }

    /** Uploaded files, and made-up pictures (one flat colour from the name) for avatars and album covers. */
    private static byte[] media(String name) throws IOException {
        if (media.containsKey(name)) return media.get(name);
        if (!name.matches("(avatar|album)/\\d+\\.png")) throw new Http(404, env(0, "Not found", null));
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data helpers

    /** Replaces "@N", "@-1m", "@-30y", "@0 09:30:00" (relative to today) by dates, in values and keys. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(resolve(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(rel(x.getKey()), resolve(x.getValue())));
            return o;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(rel(e.getAsString())) : e;
    }

    private static String rel(String s) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) return s;
        int n = Integer.parseInt(m.group(1));
        LocalDate d = m.group(2).equals("y") ? LocalDate.now().plusYears(n) : m.group(2).equals("m") ? LocalDate.now().plusMonths(n) : LocalDate.now().plusDays(n);
        return d + (m.group(3) == null ? "" : m.group(3));
    }

    private static List<JsonObject> list(String key) { return list(db, key); }

    /** A live view of an array of objects: removing from it removes from the data. */
    private static List<JsonObject> list(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        JsonArray a = o.getAsJsonArray(key);
        return new AbstractList<>() {
            public JsonObject get(int i) { return a.get(i).getAsJsonObject(); }
            public int size() { return a.size(); }
            public void add(int i, JsonObject x) { a.add(x); }
            public JsonObject remove(int i) { return a.remove(i).getAsJsonObject(); }
        };
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonObject find(String key, String idKey, long id, String missing) {
        for (JsonObject o : list(key)) if (s(o, idKey).equals(String.valueOf(id))) return o;
        fail(missing);
        return null;
    }

    private static JsonObject contact(long id) { return find("contacts", "id", id, "Employee " + id + " not found"); }

    private static JsonObject contactOut(JsonObject c) {
        JsonObject o = c.deepCopy(), lv = obj(c, "expertise");
        for (String k : List.of("password", "leave_allowance", "expertise", "expertise_updated", "reports_to", "department_id")) o.remove(k);
        o.addProperty("department", s(find("departments", "id", l(c, "department_id"), "Department not found"), "name"));
        o.addProperty("officeName", s(find("offices", "id", Long.parseLong(s(c, "office_location")), "Office not found"), "name"));
        o.addProperty("Image", image(c));
        StringJoiner expert = new StringJoiner(",");
        for (JsonObject e : list("expertise")) if (!s(lv, s(e, "id")).isEmpty() && !s(lv, s(e, "id")).equals("0")) expert.add(s(e, "title"));
        o.addProperty("expert", expert.toString());
        o.addProperty("expertise_last_update", mdy(s(c, "expertise_updated")));
        o.addProperty("has_timeoff_request_access", c.has("has_timeoff_request_access") && c.get("has_timeoff_request_access").getAsBoolean());
        return o;
    }

    private static String image(JsonObject c) { return c.has("Image") ? s(c, "Image") : MEDIA + "avatar/" + l(c, "id") + ".png"; }

    private static String fullName(JsonObject c) { return (s(c, "first_name") + " " + s(c, "last_name")).trim(); }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long l(JsonObject o, String k) {
        try { return Long.parseLong(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    /** A date sent by the app: yyyy-MM-dd, or M/d/yyyy as the profile form shows it. */
    private static LocalDate date(String s) {
        try { return s.contains("/") ? LocalDate.parse(s, M_DD_Y) : LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); }
        catch (Exception e) { fail("Invalid date " + s); return null; }
    }

    private static String mdy(String isoDate) { return isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(MDY); }

    private static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(DT); }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF_8)); }
}
