// Stands in for the company's web services (https://api.example/index.php/, https://tracker.example/index.php/) and the
// Google endpoints the app reaches (Calendar v3, Sheets v4, FCM legacy send, Remote Config fetch): one HTTPS server on
// 127.0.0.1 answering every route from stubs/server/data.json, each answer worked out from the data and the request;
// writes are kept in memory for the run. The run maps the hosts to 127.0.0.1 (-Djdk.net.hosts.file=stubs/server/hosts)
// and trusts the certificate of tools/standin-cert.sh (-Djavax.net.ssl.trustStore).
package com.torvevex.standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.*;
import java.util.stream.Stream;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public final class StandInServer {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), YM = DateTimeFormatter.ofPattern("yyyy_MM");
  private static final Set<String> MANAGER_ROLES = Set.of("1", "3", "13", "14", "18", "20", "21", "30"); // as ContactDaoKt
  private static final Set<String> BASIC = Set.of(b64("API_USERNAME:API_PASSWORD"), b64("API_USER:API_PASSWORD"));
  private static final String MEDIA = "https://api.example/media/";
  private static HttpsServer server;
  private static JsonObject db;
  private static final Map<String, Long> sessions = shared("standin.sessions"); // JVM-wide, as every copy (see HANDOVER) serves one run
  private static final Map<String, byte[]> media = shared("standin.media");
  /** Google's OAuth2 state (kept over reset(), which reloads only the company's data): the grants made to the app by
   *  refresh token (their scope), and the access tokens issued under them (refresh token and expiry). */
  private static final Map<String, String> grants = shared("standin.grants");
  private static final Map<String, Map.Entry<String, Instant>> access = shared("standin.access");
  private static int seq;
  private static String route = "";

  private StandInServer() {}

  /** Robolectric gives each sandbox (class loader) its own copy of this class: the copy that serves hands the port and
   *  its live data over to the copy that starts next, so that a test's data() is the data the server serves. */
  private static final Supplier<Object[]> HANDOVER = () -> {
    synchronized (StandInServer.class) { server.stop(0); server = null; return new Object[] {db.toString(), seq}; }
  };

  @SuppressWarnings("unchecked")
  private static <V> Map<String, V> shared(String key) { return (Map<String, V>) System.getProperties().computeIfAbsent(key, k -> new HashMap<String, V>()); }

  /** Starts the server (later calls do nothing while this copy serves) and returns its port: 443 unless
   *  -Dstandin.port is set. */
  public static synchronized int start() {
    int port = Integer.getInteger("standin.port", 443);
    if (server == null) try {
      if (System.getProperties().get("standin.serving") instanceof Supplier<?> last) {
        Object[] live = (Object[]) last.get();
        db = JsonParser.parseString((String) live[0]).getAsJsonObject();
        seq = (Integer) live[1];
      } else load();
      char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, pass); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pass);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer s = HttpsServer.create(new InetSocketAddress(address(), port), 50);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl));
      s.createContext("/", StandInServer::handle);
      s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in server"); t.setDaemon(true); return t; }));
      Thread daemon = new Thread(s::start); // the dispatcher thread inherits daemon, so the server never holds the JVM
      daemon.setDaemon(true);
      daemon.start();
      daemon.join();
      server = s;
      System.getProperties().put("standin.serving", HANDOVER);
    } catch (BindException e) {
      throw new IllegalStateException("stand-in server: " + address().getHostAddress() + ":" + port + " is taken (another run of the tests or of the server?)", e);
    } catch (Exception e) {
      throw new IllegalStateException("stand-in server did not start: " + e, e);
    }
    return server.getAddress().getPort();
  }

  /** Reloads data.json, forgetting every write, session and upload of the run. */
  public static synchronized void reset() {
    start();
    load();
  }

  private static void load() {
    try { db = (JsonObject) resolve(JsonParser.parseString(Files.readString(dataFile()))); } catch (IOException e) { throw new UncheckedIOException(e); }
    sessions.clear();
    media.clear();
    db.getAsJsonObject("media").entrySet().forEach(e -> media.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString())));
    seq = 5000;
    for (String k : List.of("mail_sent", "fcm_sent", "devices", "nominations")) db.add(k, new JsonArray());
    db.add("attendance_sheet", buildSheet());
  }

  /** The live data: data.json plus every write of the run, and the records "mail_sent", "fcm_sent", "devices",
   *  "nominations" (what was sent, in order) and "attendance_sheet" (rows of cells). Hold the lock on
   *  StandInServer.class while reading if the app may be writing. */
  public static synchronized JsonObject data() { start(); return db; }

  /** Signs a user in without the log-in screen; returns the session token (AuthPref's token, header Auth-Token). */
  public static synchronized String tokenFor(long userId) {
    start();
    contact(userId);
    String t = UUID.randomUUID().toString().replace("-", "");
    sessions.put(t, userId);
    return t;
  }

  public static void main(String[] args) throws Exception {
    System.out.println("stand-in server on " + address().getHostAddress() + ":" + start() + " (data " + dataFile() + "); Ctrl-C stops it");
    Thread.currentThread().join();
  }

  /** Where the hosts file puts api.example (127.0.0.1 in stubs/server/hosts; a run may map it to another loopback address). */
  private static InetAddress address() {
    try { return InetAddress.getByName("api.example"); } catch (UnknownHostException e) { return InetAddress.getLoopbackAddress(); }
  }

  private static Path dataFile() {
    String p = System.getProperty("standin.data"), hosts = System.getProperty("jdk.net.hosts.file");
    if (p != null) return Paths.get(p);
    if (hosts != null && Files.exists(Paths.get(hosts).resolveSibling("data.json"))) return Paths.get(hosts).resolveSibling("data.json");
    for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
      if (Files.exists(d.resolve("stubs/server/data.json"))) return d.resolve("stubs/server/data.json");
    throw new IllegalStateException("stubs/server/data.json not found (set -Dstandin.data)");
  }

  /** -Dstandin.keystore, else keystore.p12 beside the trust store, else app/target/standin: there tools/standin-cert.sh
   *  makes it when missing, old or made for other host names. */
  private static Path keystore() throws Exception {
    String p = System.getProperty("standin.keystore"), trust = System.getProperty("javax.net.ssl.trustStore");
    Path repo = dataFile().toAbsolutePath().getParent().getParent().getParent();
    Path ks = p != null ? Paths.get(p) : trust != null ? Paths.get(trust).resolveSibling("keystore.p12") : repo.resolve("app/target/standin/keystore.p12");
    if (p == null) new ProcessBuilder("bash", repo.resolve("tools/standin-cert.sh").toString(), ks.toAbsolutePath().getParent().toString())
      .inheritIO().start().waitFor();
    return ks;
  }

  // ---------------------------------------------------------------- HTTP plumbing

  private record Part(String name, String type, byte[] bytes) {}

  /** A request: query, form, JSON or multipart fields all land in p; the files of a multipart body in files. */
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
      // google-api-client gzips the bodies it sends (Sheets writes)
      if ("gzip".equalsIgnoreCase(h.getFirst("Content-Encoding"))) body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
      String ct = Objects.toString(h.getFirst("Content-Type"), "");
      Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
      if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
          int i = part.indexOf("\r\n\r\n");
          String head = i < 0 ? "" : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 4).replaceFirst("\r\n$", "");
          Matcher n = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head),
            t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
          if (!n.find()) continue;
          if (f.find()) files.put(n.group(1), new Part(f.group(1), t.find() ? t.group(1) : "", v.getBytes(ISO_8859_1)));
          else p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
      } else {
        String s = new String(body, UTF_8).trim();
        if (!s.startsWith("{") && !s.startsWith("[")) p.putAll(form(s));
        else if ((json = JsonParser.parseString(s)).isJsonObject())
          json.getAsJsonObject().entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString()); });
      }
    }

    String s(String k) { return p.getOrDefault(k, "").trim(); }
    boolean has(String k) { return !s(k).isEmpty(); }
    String need(String k) { if (!has(k)) fail(k + " is required"); return s(k); }
    long l(String k) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { fail("Invalid " + k); return 0; } }
    String header(String k) { return Objects.toString(h.getFirst(k), "").trim(); }
  }

  private static Map<String, String> form(String raw) {
    Map<String, String> m = new LinkedHashMap<>();
    if (raw != null) for (String kv : raw.split("&")) if (!kv.isEmpty()) {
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

  /** A JSON object of key, value pairs (values through Gson; null values left out). */
  private static JsonObject jo(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
    return o;
  }

  private static JsonObject put(JsonObject o, Object... kv) { jo(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue())); return o; }

  private static JsonObject env(int status, String message, JsonElement values) { return jo("status", status, "message", message, "method", route, "values", values); }

  private static JsonObject ok(String message, JsonElement values) { return env(1, message, values); }

  private static void handle(HttpExchange ex) throws IOException {
    int code = 200;
    byte[] out;
    String path = ex.getRequestURI().getPath(), type = path.startsWith("/media/") ? URLConnection.guessContentTypeFromName(path) : null;
    try {
      synchronized (StandInServer.class) { out = path.startsWith("/media/") ? Optional.ofNullable(media.get(path.substring(7)))
        .orElseThrow(() -> new Http(404, env(0, "Not found", null))) : GSON.toJson(dispatch(new Req(ex))).getBytes(UTF_8); }
    } catch (Http e) {
      code = e.code;
      out = GSON.toJson(e.body).getBytes(UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      code = 500;
      out = GSON.toJson(env(0, "Server error: " + e, null)).getBytes(UTF_8);
    }
    ex.getResponseHeaders().set("Content-Type", code == 200 && type != null ? type : "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(out); }
  }

  private static JsonElement dispatch(Req r) {
    route = r.path;
    if (r.path.equals("/fcm/send")) return fcm(r);
    if (r.path.startsWith("/calendar/v3/")) return googleCalendar(r);
    if (r.path.equals("/token")) return oauthToken(r); // oauth2.googleapis.com
    if (r.path.equals("/revoke")) return oauthRevoke(r);
    if (r.path.startsWith("/v4/spreadsheets/")) return sheets(r);
    if (URLDecoder.decode(r.path, UTF_8).matches("/v1/projects/[^/]+/namespaces/firebase:fetch")) return remoteConfig(r);
    if (r.path.equals("/zones.json")) return jo("zones", db.getAsJsonArray("covid_zones")); // api.covid19india.org
    if (!r.path.startsWith("/index.php")) throw new Http(404, env(0, "Not found: " + r.path, null));
    return company(r);
  }

  // ---------------------------------------------------------------- company routes (?route=...)

  private static JsonElement company(Req r) {
    route = r.s("route");
    String basic = r.header("Authorization"), token = r.header("Auth-Token");
    if (!basic.startsWith("Basic ") || !BASIC.contains(basic.substring(6).trim())) throw new Http(401, env(0, "Unauthorized client", null));
    Long me = sessions.get(token);
    boolean login = route.equals("apiv2/auth/login");
    // networklib calls (api/dev/*, the networklib changePassword) carry no session: they name the user in user_id
    boolean open = login || route.equals("apiv2/profile/changePassword") || route.startsWith("api/dev/") && !route.equals("api/dev/updateProfilePicture");
    if (!login && me == null && (!token.isEmpty() || !open)) throw new Http(401, env(0, "Your session has expired. Please log in again.", null));
    long user = r.has("user_id") ? r.l("user_id") : me == null ? -1 : me;
    switch (route) {
      case "apiv2/auth/login": return login(r);
      case "apiv2/auth/logout": sessions.remove(token); return ok("Logged out successfully", null);
      case "apiv2/device_info/addDeviceInfo": return deviceInfo(r, me);
      case "apiv2/contact/get":
        return ok("Contacts", arr(list("contacts").stream().filter(StandInServer::active).sorted(Comparator.comparing(StandInServer::fullName)).map(StandInServer::contactOut)));
      case "apiv2/album/get":
        return ok("Albums", arr(list("albums").stream().sorted(Comparator.comparing((JsonObject o) -> s(o, "start_date")).reversed())));
      case "api/dev/updateProfilePicture": {
        Part f = r.files.get("profile_pic");
        if (user != me) fail("You can only change your own picture");
        if (f == null || !f.type().startsWith("image/") && !f.name().matches("(?i).*\\.(png|jpe?g|webp|gif)")) fail("Please choose a picture");
        String name = "profile/" + me + "-" + (++seq) + f.name().replaceFirst("^[^.]*", "");
        media.put(name, f.bytes());
        contact(me).addProperty("Image", MEDIA + name);
        return ok("Profile picture updated", jo("Image", MEDIA + name));
      }
      case "apiv2/profile/expertise": {
        if (r.method.equals("GET")) {
          JsonObject c = contact(user), lv = obj(c, "expertise");
          return ok("Expertise", arr(list("expertise").stream().map(e -> jo("expertise_id", s(e, "id"), "expertise_title", s(e, "title"),
            "expertise_level", lv.has(s(e, "id")) ? s(lv, s(e, "id")) : "0", "updated_on", mdy(s(c, "expertise_updated"))))));
        }
        JsonElement items = r.json.isJsonObject() ? r.json.getAsJsonObject().get("expertise") : null;
        if (items == null || !items.isJsonArray()) fail("expertise list is required");
        JsonObject lv = obj(contact(me), "expertise");
        for (JsonElement e : items.getAsJsonArray()) if (e.isJsonObject()) {
          String id = s(e.getAsJsonObject(), "expertise_id"), level = s(e.getAsJsonObject(), "expertise_level");
          if (list("expertise").stream().noneMatch(x -> s(x, "id").equals(id)) || !level.matches("[0-3]")) fail("Invalid expertise " + id + " level " + level);
          lv.addProperty(id, level);
        }
        contact(me).addProperty("expertise_updated", LocalDate.now().toString());
        return ok("Expertise updated", null);
      }
      case "apiv2/profile/update": return updateProfile(r, me);
      case "apiv2/profile/changePassword": {
        JsonObject c = contact(user);
        if (me != null && user != me) fail("You can only change your own password");
        if (!s(c, "password").equals(r.need("current_password"))) fail("Current password is incorrect");
        if (r.need("new_password").length() < 6) fail("New password must have at least 6 characters");
        c.addProperty("password", r.s("new_password"));
        return ok("Password changed successfully", null);
      }
      case "apiv2/eom/get":
        return ok("Employees of the month", arr(list("eom").stream().map(e -> {
          JsonObject n = contact(l(e, "nominee"));
          return jo("eom_id", l(e, "eom_id"), "nomination_month", LocalDate.parse(s(e, "month")).format(YM),
            "nominated_by", e.has("nominated_by") ? fullName(contact(l(e, "nominated_by"))) : null, "nominee", l(n, "id"),
            "nominee_name", fullName(n), "nominee_image", image(n), "comments", s(e, "comments"), "elected_by", l(e, "elected_by"));
        })));
      case "apiv2/eom_nomination/add": {
        JsonObject n = contact(r.l("nominee"));
        String comments = r.need("comments"), month = LocalDate.now().format(YM);
        if (l(n, "id") == me || !active(n)) fail("This employee cannot be nominated");
        if (list("nominations").stream().anyMatch(x -> l(x, "nominated_by") == me && s(x, "month").equals(month))) fail("You have already nominated someone this month");
        list("nominations").add(jo("nominee", l(n, "id"), "comments", comments, "nominated_by", me, "month", month, "created_on", now()));
        return ok("Thank you! " + fullName(n) + " is nominated", null);
      }
      case "apiv2/meeting/get":
        if (r.has("meeting_id")) return ok("Meeting", meetingOut(meeting(r.l("meeting_id"), me)));
        return ok("Meetings", arr(list("meetings").stream().filter(m -> sees(m, me)).sorted(Comparator.comparing(m -> s(m, "start_time"))).map(StandInServer::meetingOut)));
      case "apiv2/meeting/add": case "apiv2/meeting/update": return saveMeeting(r, me, route.endsWith("add"));
      case "apiv2/meeting/updateConfirmation": {
        JsonObject m = meeting(r.l("meeting_id"), me);
        String status = r.need("status").toUpperCase();
        if (!Set.of("PENDING", "YES", "NO", "MAYBE").contains(status)) fail("Invalid status " + status);
        list(m, "members").stream().filter(o -> l(o, "member_id") == me).findFirst().orElseThrow(() -> new Http(200, env(0, "You are not invited", null)))
          .addProperty("status", status);
        return ok("Your response is saved", meetingOut(m));
      }
      case "apiv2/meeting/delete": {
        JsonObject m = meeting(r.l("meeting_id"), me);
        if (l(m, "created_by") != me) fail("Only the organizer can delete this meeting");
        list("meetings").remove(m);
        return ok("Meeting deleted", null);
      }
      case "apiv2/contact/dashboard": {
        String day = r.has("date") ? date(r.s("date")).toString() : LocalDate.now().toString();
        long meetings = list("meetings").stream().filter(m -> sees(m, me) && s(m, "start_time").startsWith(day)).count();
        long requests = list("timeoffs").stream().filter(t -> s(t, "status").equals("Pending") && list(t, "workflow").stream().limit(1).anyMatch(w -> l(w, "user_id") == me)).count();
        int min = list("timecards").stream().filter(t -> l(t, "user_id") == me && s(t, "taskDate").equals(day)).mapToInt(t -> minutes(s(t, "taskHours"))).sum();
        return ok("Dashboard", jo("meetings", "" + meetings, "leave_info", leaveInfo(me, LocalDate.parse(day).getYear()), "time_off", "" + requests,
          "time_tracker", String.format("%d.%02d", min / 60, min % 60)));
      }
      case "apiv2/timeoff_tracker/getTimeOffs": case "apiv2/timeoff_tracker/getTimeOffRequests": {
        boolean requests = route.endsWith("Requests");
        int year = r.has("year") ? (int) r.l("year") : LocalDate.now().getYear();
        JsonObject o = ok("Time offs", arr(list("timeoffs").stream()
          .filter(t -> year(s(t, "start_date")) == year && (requests ? l(t, "requested_by") != me && step(t, me) != null : l(t, "requested_by") == me))
          .sorted(Comparator.comparing((JsonObject t) -> s(t, "start_date")).reversed()).map(t -> timeOffOut(t, me))));
        o.add("attrs", jo("leave_info", leaveInfo(me, year)));
        return o;
      }
      case "apiv2/timeoff_tracker/getTimeOffById": {
        JsonObject t = find("timeoffs", "timeoff_id", r.l("id"));
        if (l(t, "requested_by") != me && step(t, me) == null) fail("Time off not found");
        return ok("Time off", timeOffOut(t, me));
      }
      case "apiv2/timeoff_tracker/getTimeOffHours":
        return ok("Time off hours", jo("timeoff_hours", workingHours(contact(me), date(r.need("start_date")), date(r.need("end_date")))));
      case "apiv2/timeoff_tracker/getManagers":
        return ok("Managers", arr(superiors(me).stream().map(c -> jo("user_id", s(c, "id"), "user_name", fullName(c)))));
      case "apiv2/timeoff/addTimeOff": return addTimeOff(r, me);
      case "apiv2/timeoff/approveDenyTimeOffRequest": return approveDeny(r, me);
      case "apiv2/timeoff/cancelTimeOff": {
        JsonObject t = find("timeoffs", "timeoff_id", r.l("id"));
        if (l(t, "requested_by") != me || user != me) fail("You can only cancel your own time off");
        if (!Set.of("Pending", "Approved").contains(s(t, "status")) || !date(s(t, "start_date")).isAfter(LocalDate.now()))
          fail("This time off can no longer be cancelled");
        put(t, "status", "Cancelled", "updated_on", now());
        return ok("Time off cancelled", null);
      }
      case "api/dev/getCalendarData": return calendarData(r);
      case "api/dev/getProjects": {
        contact(user);
        JsonObject o = ok("Projects", jo("projectList", arr(list("projects").stream().filter(p -> member(p, user))
          .map(p -> jo("project_id", l(p, "project_id"), "projectName", s(p, "projectName"), "projectstatus_id", s(p, "projectstatus_id"))))));
        return put(o, "discontinue_status_id", s(db, "discontinue_status_id"));
      }
      case "api/dev/getProjectTasks": {
        JsonObject p = find("projects", "project_id", r.l("project_id"));
        return put(ok("Tasks", jo("taskList", p.get("tasks"))), "client_name", s(p, "client_name"));
      }
      case "api/dev/getTimeCardData": {
        long project = r.has("project_id") ? r.l("project_id") : 0;
        LocalDate from = date(r.need("start_date")), to = date(r.need("end_date"));
        contact(user);
        return ok("Time cards", jo("timeCardData", arr(list("timecards").stream()
          .filter(t -> l(t, "user_id") == user && (project == 0 || l(t, "project_id") == project) && !date(s(t, "taskDate")).isBefore(from) && !date(s(t, "taskDate")).isAfter(to))
          .sorted(Comparator.comparing((JsonObject t) -> s(t, "taskDate")).reversed()).map(StandInServer::timeCardOut))));
      }
      case "api/dev/manageTimeTrackerEntry": return saveTimeCard(r, me);
      case "api/dev/deleteTimeTrackerEntry": {
        JsonObject t = find("timecards", "task_id", r.l("task_id"));
        if (me != null && l(t, "user_id") != me && !isManager(contact(me))) fail("You cannot delete this time entry");
        list("timecards").remove(t);
        return ok("Time entry deleted", null);
      }
      case "api/dev/sendMail": {
        List<String> to = Arrays.stream(r.need("to").split(",")).map(String::trim).toList();
        for (String a : to) if (!a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) fail("Invalid recipient " + a);
        list("mail_sent").add(jo("to", to, "from", r.s("from"), "from_name", r.s("from_name"), "subject", r.need("subject"),
          "html_body", r.need("html_body"), "sent_on", now()));
        return ok("Mail sent to " + to.size() + " recipient(s)", null);
      }
      default: throw new Http(404, env(0, "Unknown route: " + route, null));
    }
  }

  /** Firebase Remote Config REST fetch: {"entries": {key: value as a string}, "state": ...}. */
  private static JsonObject remoteConfig(Req r) {
    // Only appInstanceId is checked, and the answer always has state UPDATE and templateVersion 1.
    // The real Remote Config fetch can answer NO_CHANGE when the client's template is current, and
    // it reports the template's own version number.
    if (!r.method.equals("POST") || !r.has("appInstanceId")) throw googleError(400, "appInstanceId is required");
    JsonObject v = new JsonObject();
    db.getAsJsonObject("remote_config").entrySet().forEach(e -> v.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
    put(v, "employee_config", jo("freelancers", list("contacts").stream().filter(c -> l(c, "employee_type") == 2).map(c -> l(c, "id")).toList()).toString(),
      "devcomm_team_list", jo("devcomm_team", arr(db.getAsJsonArray("devcomm_team").asList().stream()
        .map(id -> jo("id", id.getAsLong(), "name", fullName(contact(id.getAsLong())))))).toString(),
      "attendance_sheet_id", s(db.getAsJsonObject("attendance"), "spreadsheet_id"));
    return jo("entries", v, "state", "UPDATE", "templateVersion", "1");
  }

  private static JsonElement login(Req r) {
    String user = r.need("username"), mail = user.contains("@") ? user : user + "@company.example";
    JsonObject c = list("contacts").stream().filter(x -> s(x, "email").equalsIgnoreCase(mail)).findFirst().orElse(null);
    if (c == null || !s(c, "password").equals(r.need("password"))) fail("Invalid email or password");
    if (!active(c)) fail("Your account is not active");
    String token = tokenFor(l(c, "id"));
    if (r.has("device_id")) deviceInfo(r, l(c, "id"));
    return ok("Logged in successfully", put(contactOut(c), "auth_token", token));
  }

  /** Keeps the latest device info of each user and device. */
  private static JsonElement deviceInfo(Req r, long me) {
    String device = r.need("device_id");
    JsonObject d = jo("user_id", me, "updated_on", now());
    r.p.forEach((k, v) -> { if (!Set.of("route", "username", "password").contains(k)) d.addProperty(k, v); });
    list("devices").removeIf(x -> s(x, "device_id").equals(device) && l(x, "user_id") == me);
    list("devices").add(d);
    return ok("Device info saved", null);
  }

  private static JsonElement updateProfile(Req r, long me) {
    if (r.has("user_id") && r.l("user_id") != me) fail("You can only update your own profile");
    JsonObject c = contact(me);
    r.need("first_name");
    for (String k : List.of("first_name", "last_name", "address", "phone", "emergency_name", "emergency_relation", "emergency_phone", "whatsapp_number"))
      if (r.p.containsKey(k)) c.addProperty(k, r.s(k));
    if (r.has("birth_date")) c.addProperty("birth_date", date(r.s("birth_date")).toString());
    if (r.p.containsKey("employee_expertise")) { // the chosen expertise ids ("id_3,id_7") stay (at least Learning), the others go
      List<String> chosen = Arrays.stream(r.s("employee_expertise").split(",")).map(id -> id.trim().replaceFirst("^id_", "")).toList();
      JsonObject lv = obj(c, "expertise");
      for (JsonObject e : list("expertise")) {
        String id = s(e, "id");
        if (!chosen.contains(id)) lv.remove(id);
        else if (Set.of("", "0").contains(s(lv, id))) lv.addProperty(id, "1");
      }
    }
    return ok("Profile updated successfully", null);
  }

  // ---------------------------------------------------------------- meetings

  private static boolean sees(JsonObject m, long me) { return l(m, "created_by") == me || list(m, "members").stream().anyMatch(x -> l(x, "member_id") == me); }

  private static JsonObject meeting(long id, long me) {
    JsonObject m = find("meetings", "meeting_id", id);
    if (!sees(m, me)) fail("Meeting not found");
    return m;
  }

  private static JsonObject meetingOut(JsonObject m) {
    JsonObject o = m.deepCopy(), p = list("projects").stream().filter(x -> l(x, "project_id") == l(m, "project_id")).findFirst().orElse(new JsonObject());
    o.getAsJsonArray("members").forEach(x -> x.getAsJsonObject().addProperty("meeting_id", l(m, "meeting_id")));
    return put(o, "project_name", s(p, "projectName"),
      "task_name", list(p, "tasks").stream().filter(t -> l(t, "task_id") == l(m, "task_id")).map(t -> s(t, "task_title")).findFirst().orElse(""));
  }

  private static JsonElement saveMeeting(Req r, long me, boolean add) {
    JsonObject m = add ? jo("meeting_id", ++seq, "created_by", me) : meeting(r.l("meeting_id"), me);
    if (l(m, "created_by") != me) fail("Only the organizer can update this meeting");
    String agenda = r.need("agenda"), tz = r.need("timezone"), start = r.need("start_time");
    try { LocalDateTime.parse(start, DT); ZoneId.of(tz, ZoneId.SHORT_IDS); } catch (Exception e) { fail("Invalid start time or time zone"); }
    double duration = r.s("duration").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.s("duration")) : 0;
    if (duration <= 0 || duration > 24) fail("Duration must be between 0 and 24 hours");
    long project = r.has("project_id") ? r.l("project_id") : 0, task = r.has("task_id") ? r.l("task_id") : 0;
    if (task != 0 && list(find("projects", "project_id", project), "tasks").stream().noneMatch(t -> l(t, "task_id") == task)) fail("The task is not part of the project");
    Map<Long, String> old = new HashMap<>();
    list(m, "members").forEach(x -> old.put(l(x, "member_id"), s(x, "status")));
    LinkedHashSet<Long> ids = new LinkedHashSet<>(List.of(me));
    for (String id : r.s("member_ids").split(",")) if (!id.isBlank()) ids.add(l(contact(id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : -1), "id"));
    put(m, "agenda", agenda, "purpose", r.s("purpose"), "location", r.s("location"), "start_time", start, "duration", duration, "timezone", tz,
      "project_id", project, "task_id", task, "members", arr(ids.stream().map(id -> jo("id", ++seq, "member_id", id, "status", old.getOrDefault(id, id == me ? "YES" : "PENDING")))));
    if (add) list("meetings").add(m);
    return ok(add ? "Meeting scheduled" : "Meeting updated", meetingOut(m));
  }

  // ---------------------------------------------------------------- time off (workflow[0] is the approver whose turn it is)

  private static JsonObject step(JsonObject t, long user) { return list(t, "workflow").stream().filter(w -> l(w, "user_id") == user).findFirst().orElse(null); }

  private static int dayHours(JsonObject c) { return s(c, "daily_work_hours").matches("\\d+") ? Integer.parseInt(s(c, "daily_work_hours")) : 9; }

  /** Leave balance of a user for a year, in days: Approved time off is used, Pending is pending (SL sick, CL casual). */
  private static JsonObject leaveInfo(long user, int year) {
    JsonObject c = contact(user), a = c.has("leave_allowance") ? obj(c, "leave_allowance") : db.getAsJsonObject("leave_allowance"), o = new JsonObject();
    String[] kind = {"sick", "casual", "paid"};
    double[] us = new double[4], pe = new double[4];
    double total = 0, u = 0, p = 0;
    for (JsonObject t : list("timeoffs")) if (l(t, "requested_by") == user && year(s(t, "start_date")) == year) {
      int k = List.of("SL", "CL", "PL").indexOf(s(t, "leave_type"));
      double[] to = s(t, "status").equals("Approved") ? us : s(t, "status").equals("Pending") ? pe : new double[4];
      to[k < 0 ? 3 : k] += Double.parseDouble(s(t, "hours")) / dayHours(c);
    }
    for (int i = 0; i < 4; i++) {
      String n = i < 3 ? kind[i] + "_leaves" : "balance";
      double al = a.has(i < 3 ? kind[i] + "_leave" : "balance") ? a.get(i < 3 ? kind[i] + "_leave" : "balance").getAsDouble() : 0;
      put(o, i < 3 ? kind[i] + "_leave" : "balance", round(al), "used_" + n, round(us[i]), "pending_" + n, round(pe[i]), "available_" + n, round(al - us[i] - pe[i]));
      total += al; u += us[i]; p += pe[i];
    }
    return put(o, "total_leaves", round(total), "used_leaves", round(u), "total_used", round(u), "total_pending", round(p), "balance_leaves", round(total - u),
      "total_available", round(total - u - p));
  }

  private static JsonObject timeOffOut(JsonObject t, long viewer) {
    JsonObject c = contact(l(t, "requested_by")), mine = step(t, viewer), o = t.deepCopy();
    o.remove("document");
    o.getAsJsonArray("workflow").forEach(e -> {
      JsonObject w = e.getAsJsonObject(), a = contact(l(w, "user_id"));
      String made = w.has("created_on") ? s(w, "created_on") : s(t, "created_on");
      put(w, "user_name", fullName(a), "user_image", image(a), "details", s(w, "details"), "created_on", made, "updated_on", w.has("updated_on") ? null : made);
    });
    return put(o, "user_name", fullName(c), "emp_id", s(c, "employee_id"), "tsk_user_id", s(c, "id"), "office_location", s(c, "office_location"), "tsk_ids", "",
      "leave_day", (int) Math.ceil(Double.parseDouble(s(t, "hours")) / dayHours(c) - 1e-9), "updated_on", t.has("updated_on") ? null : s(t, "created_on"),
      "cancel_request", s(t, "status").equals("Cancelled") ? 1 : 0, "document_file", t.has("document") ? MEDIA + s(t, "document") : "",
      "action_status", s(mine != null ? mine : t, "status"), "leave_info", leaveInfo(l(c, "id"), year(s(t, "start_date"))));
  }

  /** Working hours of a person from one day to another: weekdays that are no holiday of their office. */
  private static int workingHours(JsonObject c, LocalDate from, LocalDate to) {
    if (to.isBefore(from)) fail("End date must not be before start date");
    List<JsonObject> hol = holidays(from, to);
    return (int) from.datesUntil(to.plusDays(1)).filter(d -> d.getDayOfWeek().getValue() < 6 && hol.stream().noneMatch(h -> !d.isBefore(date(s(h, "start")))
      && !d.isAfter(date(s(h, "end"))) && (!h.has("office_id") || s(h, "office_id").equals(s(c, "office_location"))))).count() * dayHours(c);
  }

  /** The chain of people a user reports to: those who may approve the user's time off. */
  private static List<JsonObject> superiors(long user) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject c = contact(user); c.has("reports_to") && out.size() < 20; ) out.add(c = contact(l(c, "reports_to")));
    return out;
  }

  private static JsonElement addTimeOff(Req r, long me) {
    LocalDate from = date(r.need("start_date")), to = date(r.need("end_date"));
    String type = r.need("leave_type"), hours = r.need("hours");
    int max = workingHours(contact(me), from, to);
    if (!hours.matches("\\d+(\\.\\d+)?") || Double.parseDouble(hours) <= 0 || Double.parseDouble(hours) > max)
      fail("Time off hours must be more than 0 and at most the " + max + " working hours of those days");
    if (!Set.of("SL", "CL").contains(type)) fail("Invalid leave type " + type);
    r.need("details");
    for (JsonObject t : list("timeoffs"))
      if (l(t, "requested_by") == me && Set.of("Pending", "Approved").contains(s(t, "status")) && !date(s(t, "start_date")).isAfter(to) && !date(s(t, "end_date")).isBefore(from))
        fail("You already have time off between " + s(t, "start_date") + " and " + s(t, "end_date"));
    JsonArray wf = new JsonArray();
    if (r.has("tl_hod") || !superiors(me).isEmpty()) { // with no one above, it is approved at once
      long id = r.has("tl_hod") ? r.l("tl_hod") : 0;
      if (superiors(me).stream().noneMatch(x -> l(x, "id") == id)) fail("Please choose your team lead or head of department");
      wf.add(step(id));
    }
    JsonObject t = jo("timeoff_id", ++seq, "requested_by", me, "leave_type", type, "start_date", from.toString(), "end_date", to.toString(), "hours", hours,
      "full_day", Boolean.parseBoolean(r.s("full_day")), "details", r.s("details"), "status", wf.size() == 0 ? "Approved" : "Pending", "created_on", now(), "workflow", wf);
    Part doc = r.files.getOrDefault("document_file", r.files.get("documentFile"));
    if (doc != null && doc.bytes().length > 0) {
      t.addProperty("document", "documents/" + seq + "-" + doc.name().replaceAll("[^A-Za-z0-9._-]", "_"));
      media.put(s(t, "document"), doc.bytes());
    }
    list("timeoffs").add(t);
    return ok("Time off applied successfully", null);
  }

  private static JsonObject step(long user) { return jo("user_id", user, "status", "Pending", "details", "", "created_on", now(), "updated_on", now()); }

  /** The approver whose turn it is approves (handing on to tl_hod, one of their own managers, if given) or denies. */
  private static JsonElement approveDeny(Req r, long me) {
    JsonObject t = find("timeoffs", "timeoff_id", r.l("request_id"));
    JsonArray wf = t.getAsJsonArray("workflow");
    String action = r.need("request_action"), name = fullName(contact(l(t, "requested_by")));
    if (r.has("requsted_user_id") && r.l("requsted_user_id") != l(t, "requested_by")) fail("The request does not belong to this employee");
    if (!s(t, "status").equals("Pending") || wf.size() == 0 || l(wf.get(0).getAsJsonObject(), "user_id") != me) fail("You cannot act on this request");
    if (!Set.of("Approved", "Denied").contains(action)) fail("Invalid action " + action);
    put(wf.get(0).getAsJsonObject(), "status", action, "details", r.s("details"), "updated_on", now());
    if (action.equals("Approved") && r.has("tl_hod")) {
      long next = r.l("tl_hod");
      if (superiors(me).stream().noneMatch(x -> l(x, "id") == next)) fail("The next approver must be one of your managers");
      JsonArray chain = new JsonArray();
      chain.add(step(next));
      chain.addAll(wf);
      t.add("workflow", chain);
      return ok("Time off of " + name + " forwarded to " + fullName(contact(next)), null);
    }
    t.addProperty("status", action);
    return ok("Time off of " + name + " " + action.toLowerCase(), null);
  }

  // ---------------------------------------------------------------- calendar, projects, time cards

  /** Holidays touching [from, to], dates worked out ("MM-dd" recurs every year). */
  private static List<JsonObject> holidays(LocalDate from, LocalDate to) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject h : list("holidays")) for (int y = from.getYear(); y <= to.getYear(); y++) {
      String st = s(h, "start"), en = h.has("end") ? s(h, "end") : st;
      if (st.length() > 5 && y > from.getYear()) break;
      LocalDate a = date(st.length() == 5 ? y + "-" + st : st), b = date(en.length() == 5 ? y + "-" + en : en);
      if (!b.isBefore(from) && !a.isAfter(to)) out.add(put(h.deepCopy(), "start", a.toString(), "end", b.toString()));
    }
    return out;
  }

  private static JsonObject item(long id, String title, Object start, Object end, String event, String color, String office) {
    return jo("id", id, "allDay", true, "backgroundColor", color, "textColor", "#ffffff", "start", start.toString(), "end", end.toString(), "className", event,
      "title", title, "event", event, "office_id", office == null ? null : Short.parseShort(office));
  }

  private static JsonElement calendarData(Req r) {
    LocalDate from = date(r.need("start_date")), to = date(r.need("end_date"));
    if (to.isBefore(from) || to.isAfter(from.plusYears(2))) fail("Invalid date range");
    JsonArray leaves = new JsonArray(), bdays = new JsonArray(), anniv = new JsonArray(), hol = arr(holidays(from, to).stream().map(h -> item(0,
      s(h, "title") + (h.has("office_id") ? " - " + s(find("offices", "id", l(h, "office_id")), "city") : ""), s(h, "start"), s(h, "end"), "holidays", "#ff7043",
      h.has("office_id") ? s(h, "office_id") : null)));
    for (JsonObject t : list("timeoffs")) {
      LocalDate a = date(s(t, "start_date")), b = date(s(t, "end_date"));
      JsonObject c = contact(l(t, "requested_by"));
      if (s(t, "status").equals("Approved") && !b.isBefore(from) && !a.isAfter(to)) leaves.add(put(item(l(c, "id"), fullName(c) + " - On Leave", a, b, "leaves", "#ab47bc",
        s(c, "office_location")), "leave_type", Double.parseDouble(s(t, "hours")) < (b.toEpochDay() - a.toEpochDay() + 1) * dayHours(c) ? "half" : "full"));
    }
    for (JsonObject c : list("contacts")) if (active(c)) for (int y = from.getYear(); y <= to.getYear(); y++) {
      LocalDate b = yearly(s(c, "birth_date"), y), h = yearly(s(c, "hire_date"), y);
      int years = h == null ? 0 : y - year(s(c, "hire_date"));
      if (b != null && !b.isBefore(from) && !b.isAfter(to)) bdays.add(item(l(c, "id"), fullName(c) + "'s Birthday", b, b, "birthdays", "#29b6f6", s(c, "office_location")));
      if (years > 0 && !h.isBefore(from) && !h.isAfter(to))
        anniv.add(item(l(c, "id"), fullName(c) + " - " + years + (years == 1 ? " Year" : " Years") + " at Work", h, h, "anniversary", "#66bb6a", s(c, "office_location")));
    }
    return ok("Calendar data", jo("holidays", hol, "leaves", leaves, "birthdays", bdays, "anniversary", anniv));
  }

  private static LocalDate yearly(String date, int year) {
    LocalDate d = date.isEmpty() ? null : date(date);
    return d == null || d.getMonthValue() == 2 && d.getDayOfMonth() == 29 && !Year.isLeap(year) ? null : d.withYear(year);
  }

  private static boolean isManager(JsonObject c) { return MANAGER_ROLES.contains(s(c, "role_id")); }

  private static boolean member(JsonObject project, long user) { return project.getAsJsonArray("members").contains(new JsonPrimitive(user)) || isManager(contact(user)); }

  /** Hours written h.mm ("1.30" is an hour and a half). */
  private static int minutes(String hours) {
    Matcher m = Pattern.compile("(\\d*)(?:[.:](\\d{1,2}))?").matcher(hours.trim());
    if (hours.isBlank() || !m.matches() || m.group(2) != null && Integer.parseInt((m.group(2) + "0").substring(0, 2)) >= 60) fail("Invalid hours " + hours + " (h.mm)");
    return (m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1))) * 60 + (m.group(2) == null ? 0 : Integer.parseInt((m.group(2) + "0").substring(0, 2)));
  }

  private static JsonObject timeCardOut(JsonObject t) {
    JsonObject c = contact(l(t, "user_id")), p = find("projects", "project_id", l(t, "project_id")), o = t.deepCopy();
    JsonObject task = list(p, "tasks").stream().filter(x -> l(x, "task_id") == l(t, "trackertask_id")).findFirst().orElse(new JsonObject());
    o.remove("user_id");
    return put(o, "emp_id", l(c, "id"), "employee_id", l(c, "employee_id"), "tsk_user_id", l(c, "id"), "clientId", l(p, "clientId"), "clientname", s(p, "client_name"),
      "prjname", s(p, "projectName"), "empname", fullName(c), "task_no", s(task, "task_short_name"), "taskIssue", s(task, "task_title"),
      "billableHours", s(t, "taskHours"), "billcomment", "", "taskStatus", discontinued(p) ? "Closed" : "Open");
  }

  private static boolean discontinued(JsonObject p) { return s(p, "projectstatus_id").equals(s(db, "discontinue_status_id")); }

  private static JsonElement saveTimeCard(Req r, Long me) {
    long user = r.l("user_id"), task = r.has("task_id") ? r.l("task_id") : 0;
    JsonObject c = contact(user), p = find("projects", "project_id", r.l("project_id"));
    LocalDate day = date(r.need("task_date"));
    if (me != null && me != user && !isManager(contact(me))) fail("You can only log your own time");
    if (!member(p, user) || discontinued(p)) fail(fullName(c) + " cannot log time on project " + s(p, "projectName"));
    if (task != 0 && list(p, "tasks").stream().noneMatch(t -> l(t, "task_id") == task)) fail("The task is not part of the project");
    if (day.isAfter(LocalDate.now())) fail("Time cannot be logged for a future date");
    if (minutes(r.need("task_hours")) == 0) fail("Hours must be more than zero");
    boolean edit = r.has("time_tracker_id") && r.l("time_tracker_id") != 0;
    JsonObject t = edit ? find("timecards", "task_id", r.l("time_tracker_id")) : jo("task_id", ++seq);
    if (edit && l(t, "user_id") != user) fail("This time entry belongs to someone else");
    put(t, "user_id", user, "project_id", l(p, "project_id"), "trackertask_id", task, "taskDate", day.toString(), "taskHours", r.s("task_hours"),
      "taskTitle", r.need("task_title"), "taskDescription", r.need("task_desc"));
    if (!edit) list("timecards").add(t);
    return ok(edit ? "Time entry updated" : "Time entry added", timeCardOut(t));
  }

  // ---------------------------------------------------------------- Google and FCM

  private static Http googleError(int code, String message) {
    return new Http(code, jo("error", jo("code", code, "message", message)));
  }

  /** Lets a request through only with an access token this server issued that is neither expired nor revoked. */
  private static void bearer(Req r) {
    // Any live token this server issued passes for both Calendar and Sheets, whatever scope its
    // grant holds. Google also checks the token's scopes and answers 403 when they fall short.
    Map.Entry<String, Instant> a = access.get(r.header("Authorization").replaceFirst("^Bearer ", ""));
    if (a == null || a.getValue().isBefore(Instant.now())) throw googleError(401, "Request is missing valid authentication credentials");
  }

  private static Http oauthError(String error, String description) { return new Http(400, jo("error", error, "error_description", description)); }

  /** The OAuth2 token endpoint: grant_type=refresh_token renews an access token under a live grant; a first request
   *  for an account and scope (the device's, once the user chose the account) makes the grant and its refresh token. */
  private static JsonElement oauthToken(Req r) {
    // No client_id or client_secret is asked for or checked here. Google's token endpoint rejects
    // a request that does not name a valid client.
    boolean renew = r.s("grant_type").equals("refresh_token");
    String refresh = renew ? r.s("refresh_token") : "1//standin." + UUID.randomUUID().toString().replace("-", "");
    if (renew && !grants.containsKey(refresh)) throw oauthError("invalid_grant", "Token has been expired or revoked.");
    if (!renew && (!r.has("account") || !r.s("scope").startsWith("oauth2:"))) throw oauthError("invalid_request", "account and scope are required");
    if (!renew) grants.put(refresh, r.s("scope"));
    String token = "ya29.standin." + UUID.randomUUID().toString().replace("-", "");
    access.put(token, Map.entry(refresh, Instant.now().plusSeconds(3600)));
    return jo("access_token", token, "expires_in", 3599, "token_type", "Bearer", "scope", grants.get(refresh).substring(7).trim(), "refresh_token", renew ? null : refresh);
  }

  /** Revokes the grant behind a token (access or refresh), and every access token issued under it. */
  private static JsonElement oauthRevoke(Req r) {
    String t = r.s("token"), refresh = access.containsKey(t) ? access.get(t).getKey() : t;
    if (grants.remove(refresh) == null) throw oauthError("invalid_token", "Token expired or revoked");
    access.values().removeIf(a -> a.getKey().equals(refresh));
    return new JsonObject();
  }

  private static JsonElement googleCalendar(Req r) {
    bearer(r);
    String p = URLDecoder.decode(r.path.substring("/calendar/v3/".length()), UTF_8);
    // accessRole is fixed at reader for every calendar. Google reports the user's own role on each
    // calendar: owner, writer, reader or freeBusyReader.
    if (p.equals("users/me/calendarList")) return jo("items", arr(list("google_calendars").stream()
      .map(c -> jo("id", s(c, "id"), "summary", s(c, "summary"), "backgroundColor", s(c, "backgroundColor"), "accessRole", "reader"))));
    JsonObject cal = list("google_calendars").stream().filter(c -> p.equals("calendars/" + s(c, "id") + "/events")).findFirst().orElseThrow(() -> googleError(404, "Not Found"));
    // Only timeMin filters here. timeMax, maxResults and pageToken are ignored, so every later
    // event comes back in one page. Google Calendar bounds the list by timeMax and splits long
    // results into pages.
    Instant min = r.has("timeMin") ? OffsetDateTime.parse(r.s("timeMin")).toInstant() : Instant.MIN;
    return jo("summary", s(cal, "summary"), "items", arr(list(cal, "events").stream().sorted(Comparator.comparing(e -> s(e, "start")))
      .filter(e -> instant(s(e, "end")).isAfter(min)).map(e -> {
        String k = e.has("all_day") ? "date" : "dateTime";
        // Every event is reported as confirmed. Google also returns tentative events and, when
        // asked with showDeleted, cancelled ones.
        return jo("id", s(e, "id"), "status", "confirmed", "summary", s(e, "summary"), "description", e.has("description") ? s(e, "description") : null, "start", jo(k, k.equals("date") ? s(e, "start") : instant(s(e, "start")).toString()),
          "end", jo(k, k.equals("date") ? s(e, "end") : instant(s(e, "end")).toString()));
      })));
  }

  private static Instant instant(String s) { return s.length() == 10 ? date(s).atStartOfDay(ZoneOffset.UTC).toInstant() : LocalDateTime.parse(s, DT).toInstant(ZoneOffset.UTC); }

  /** The attendance sheet of this month: a title row, day numbers, weekdays, then a row per employee of the office. */
  private static JsonArray buildSheet() {
    JsonObject at = db.getAsJsonObject("attendance");
    LocalDate first = LocalDate.now().withDayOfMonth(1);
    int days = first.lengthOfMonth();
    List<String[]> g = new ArrayList<>(List.of(new String[]{"Emp", s(at, "title") + " " + first.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))},
      new String[days + 2], new String[days + 2]));
    g.get(1)[1] = "Name";
    for (int d = 1; d <= days; d++) {
      g.get(1)[d + 1] = String.valueOf(d);
      g.get(2)[d + 1] = new java.text.SimpleDateFormat("EEE").format(java.sql.Timestamp.valueOf(first.withDayOfMonth(d).atStartOfDay()));
    }
    for (JsonObject c : list("contacts")) if (s(c, "office_location").equals(s(at, "office")) && active(c)) {
      String[] row = new String[days + 2];
      row[0] = "DC-" + l(c, "employee_id");
      row[1] = fullName(c);
      obj(obj(at, "marks"), s(c, "id")).entrySet().forEach(e -> { if (date(e.getKey()).withDayOfMonth(1).equals(first)) row[date(e.getKey()).getDayOfMonth() + 1] = e.getValue().getAsString(); });
      g.add(row);
    }
    return arr(g.stream().map(row -> arr(Arrays.stream(row).map(v -> new JsonPrimitive(v == null ? "" : v)))));
  }

  private static int col(String letters) { return letters.chars().reduce(0, (n, ch) -> n * 26 + ch - 'A' + 1) - 1; }

  /** Values of the one-sheet attendance book (any sheet name means it): GET reads a range, PUT writes from its top left cell. */
  private static JsonElement sheets(Req r) {
    bearer(r);
    String[] p = r.path.substring("/v4/spreadsheets/".length()).split("/", 3);
    if (p.length < 3 || !p[0].equals(s(db.getAsJsonObject("attendance"), "spreadsheet_id")) || !p[1].equals("values")) throw googleError(404, "Requested entity was not found.");
    // The sheet name before "!" is dropped, so any name reaches the one grid. Sheets itself
    // answers 400 for a sheet name the book does not have.
    String range = URLDecoder.decode(p[2].replace("+", "%2B"), UTF_8), a1 = "([A-Z]{0,3})(\\d*)(?::([A-Z]{0,3})(\\d*))?", cells = range.replaceFirst("^.*!", "").toUpperCase();
    Matcher m = Pattern.compile(a1).matcher(cells.matches(a1) ? cells : "");
    m.matches();
    boolean two = m.group(3) != null;
    int c0 = m.group(1).isEmpty() ? 0 : col(m.group(1)), r0 = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)) - 1;
    int c1 = two ? (m.group(3).isEmpty() ? 9999 : col(m.group(3))) : m.group(1).isEmpty() ? 9999 : c0;
    int r1 = two ? (m.group(4).isEmpty() ? 99999 : Integer.parseInt(m.group(4)) - 1) : m.group(2).isEmpty() ? 99999 : r0;
    JsonArray grid = db.getAsJsonArray("attendance_sheet"), rows = new JsonArray();
    if (r.method.equals("GET")) { // trailing empty cells and rows are left out, as Sheets does
      for (int i = r0; i <= r1 && i < grid.size(); i++) {
        JsonArray src = grid.get(i).getAsJsonArray(), row = new JsonArray();
        for (int j = c0; j <= c1 && j < src.size(); j++) row.add(src.get(j));
        while (row.size() > 0 && row.get(row.size() - 1).getAsString().isEmpty()) row.remove(row.size() - 1);
        rows.add(row);
      }
      while (rows.size() > 0 && rows.get(rows.size() - 1).getAsJsonArray().size() == 0) rows.remove(rows.size() - 1);
      return jo("range", range, "majorDimension", "ROWS", "values", rows.size() > 0 ? rows : null);
    }
    // valueInputOption is only checked for presence. With USER_ENTERED, Sheets parses numbers,
    // dates and formulas as if typed; here every value is kept as the string sent, and no formula
    // is ever evaluated.
    if (!Set.of("RAW", "USER_ENTERED").contains(r.s("valueInputOption"))) throw googleError(400, "'valueInputOption' is required but not specified");
    JsonElement values = r.json.isJsonObject() ? r.json.getAsJsonObject().get("values") : null;
    if (values == null || !values.isJsonArray()) throw googleError(400, "values are required");
    int count = 0, cols = 0;
    // Values that run past the end of the given range are written anyway, from its top left cell
    // on. Sheets rejects a write whose values do not fit the requested range.
    for (int i = 0; i < values.getAsJsonArray().size(); i++) {
      JsonArray in = values.getAsJsonArray().get(i).getAsJsonArray();
      while (grid.size() <= r0 + i) grid.add(new JsonArray());
      JsonArray row = grid.get(r0 + i).getAsJsonArray();
      for (int j = 0; j < in.size(); j++, count++) {
        while (row.size() <= c0 + j) row.add("");
        row.set(c0 + j, new JsonPrimitive(in.get(j).isJsonNull() ? "" : in.get(j).getAsString()));
      }
      cols = Math.max(cols, in.size());
    }
    // updatedRange repeats the requested range as sent. Sheets reports the block of cells actually
    // written, with the sheet name.
    return jo("spreadsheetId", p[0], "updatedRange", range, "updatedRows", values.getAsJsonArray().size(), "updatedColumns", cols, "updatedCells", count);
  }

  /** FCM legacy send: accepted, and kept in "fcm_sent", when it names a target. */
  private static JsonElement fcm(Req r) {
    // Any "key=" header with a value is accepted here. The real legacy endpoint answers 401 unless
    // the key is the project's server key.
    if (!r.header("Authorization").matches("key=\\S+")) throw new Http(401, new JsonPrimitive("Unauthorized"));
    if (!r.json.isJsonObject()) throw new Http(400, new JsonPrimitive("JSON body expected"));
    // Only "to" counts as a target, and any "to" value succeeds. A message that uses
    // registration_ids or condition gets MissingRegistration here, though the legacy API sends to
    // both, and FCM would return InvalidRegistration or NotRegistered for a bad token.
    if (r.has("to")) list("fcm_sent").add(put(r.json.getAsJsonObject().deepCopy(), "sent_on", now()));
    return jo("multicast_id", System.nanoTime(), "success", r.has("to") ? 1 : 0, "failure", r.has("to") ? 0 : 1, "canonical_ids", 0,
      "results", List.of(r.has("to") ? jo("message_id", "0:" + System.nanoTime() + "%standin") : jo("error", "MissingRegistration")));
  }

  // ---------------------------------------------------------------- data helpers

  /** Replaces "@N", "@-1m", "@-30y", "@0 09:30:00" (days, months, years from today) by dates, in values and keys. */
  private static JsonElement resolve(JsonElement e) {
    if (e.isJsonArray()) return arr(e.getAsJsonArray().asList().stream().map(StandInServer::resolve));
    if (e.isJsonObject()) {
      JsonObject o = new JsonObject();
      e.getAsJsonObject().entrySet().forEach(x -> o.add(rel(x.getKey()), resolve(x.getValue())));
      return o;
    }
    return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(rel(e.getAsString())) : e;
  }

  private static String rel(String s) {
    Matcher m = Pattern.compile("@([+-]?\\d+)([dmy]?)( \\d\\d:\\d\\d:\\d\\d)?").matcher(s);
    if (!m.matches()) return s;
    int n = Integer.parseInt(m.group(1));
    return (m.group(2).equals("y") ? LocalDate.now().plusYears(n) : m.group(2).equals("m") ? LocalDate.now().plusMonths(n) : LocalDate.now().plusDays(n))
      + (m.group(3) == null ? "" : m.group(3));
  }

  private static JsonArray arr(Stream<? extends JsonElement> items) {
    JsonArray a = new JsonArray();
    items.forEach(a::add);
    return a;
  }

  private static List<JsonObject> list(String key) { return list(db, key); }

  /** A live view of an array of objects: adding to it or removing from it changes the data. */
  private static List<JsonObject> list(JsonObject o, String key) {
    JsonArray a = o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    o.add(key, a);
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

  private static JsonObject find(String key, String idKey, long id) {
    return list(key).stream().filter(o -> s(o, idKey).equals(String.valueOf(id))).findFirst().orElseThrow(() -> new Http(200, env(0, "Not found: " + idKey + " " + id, null)));
  }

  private static JsonObject contact(long id) { return find("contacts", "id", id); }

  private static boolean active(JsonObject c) { return !c.has("status") || s(c, "status").equals("Active"); }

  private static JsonObject contactOut(JsonObject c) {
    JsonObject o = c.deepCopy(), lv = obj(c, "expertise");
    for (String k : List.of("password", "leave_allowance", "expertise", "expertise_updated", "reports_to", "department_id")) o.remove(k);
    return put(o, "department", s(find("departments", "id", l(c, "department_id")), "name"), "officeName", s(find("offices", "id", l(c, "office_location")), "name"),
      "Image", image(c), "expert", String.join(",", list("expertise").stream().filter(e -> !Set.of("", "0").contains(s(lv, s(e, "id")))).map(e -> s(e, "title")).toList()),
      "expertise_last_update", mdy(s(c, "expertise_updated")), "status", active(c) ? "Active" : s(c, "status"), "has_timeoff_request_access", s(c, "has_timeoff_request_access").equals("true"));
  }

  private static String image(JsonObject c) { return s(c, "Image"); }

  private static String fullName(JsonObject c) { return (s(c, "first_name") + " " + s(c, "last_name")).trim(); }

  private static String s(JsonObject o, String k) {
    JsonElement e = o.get(k);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  private static long l(JsonObject o, String k) { return s(o, k).matches("-?\\d+") ? Long.parseLong(s(o, k)) : 0; }

  private static int year(String date) { return date(date).getYear(); }

  /** A date sent by the app: yyyy-MM-dd. */
  private static LocalDate date(String s) {
    try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); }
    catch (Exception e) { fail("Invalid date " + s); return null; }
  }

  private static String mdy(String isoDate) { return isoDate.isEmpty() ? "" : date(isoDate).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")); }

  private static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(DT); }

  private static double round(double d) { return Math.round(d * 100) / 100.0; }

  private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF_8)); }
}
