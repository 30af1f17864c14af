/*
 * ReplacementServer: a small replacement of the app's backend server, for this project's runs and
 * tests. The real server can't be had, so this one stands in for it. It is built on the JDK's
 * com.sun.net.httpserver.HttpServer, keeps all its state in memory and speaks JSON with org.json
 * (the Android implementation, from Robolectric's android-all jar). The protocol it follows is
 * described in the project's shared SERVER.md.
 *
 * Every POST is answered with HTTP 200 and one JSON object (UTF-8) whose RETURN-CODE is "OK", or
 * "ERROR" with a MESSAGE when the request can't be served. The one GET, chatHistory, answers an
 * HTML page. Push messages are not sent (these machines have no push service); each user's push id
 * is still kept. "Sending an SMS" means printing "SMS to <number>: <code>" to stdout.
 */
package dailygames.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

    /** App info answered by gai; settable from code, defaults from system properties. */
    public volatile String appVersion = System.getProperty("server.appVersion", "11");
    public volatile String forceUpdate = System.getProperty("server.forceUpdate", "NO");
    public volatile String googlePlayUrl = System.getProperty("server.googlePlayUrl", "https://link.example/install");

    /** The ACTION each path expects (vmn takes two, see post()). */
    private static final Map<String, String> ACTIONS = Map.ofEntries(
            Map.entry("register", "REGISTER"), Map.entry("pushid", "SEND_PUSH_ID"),
            Map.entry("gai", "GET_APP_INFO"), Map.entry("ggl", "GET_GROUP_LIST"),
            Map.entry("ag", "ADD_GROUP_API"), Map.entry("ug", "UPDATE_GROUP_API"),
            Map.entry("rsi", "RESEND_INVITATION_API"), Map.entry("dg", "DELETE_GROUP_API"),
            Map.entry("lg", "LEAVE_GROUP_API"), Map.entry("gpid", "GET_IMAGE_ID"),
            Map.entry("chat", "SEND_CHAT_API"), Map.entry("ggs", "GET_GROUP_STATUS_API"),
            Map.entry("ums", "SEND_MEMBER_STATUS_API"), Map.entry("unc", "UPDATE_NAME_CHANGE_API"),
            Map.entry("upp", "UPLOAD_PROFILE_PICTURE"), Map.entry("dpt", "DOWNLOAD_PROFILE_THUMB"),
            Map.entry("gmis", "GET_MEMBER_INVITATION_STATUS_API"), Map.entry("alugulu", "UPDATE_ALUGULU_API"),
            Map.entry("ugi", "UPLOAD_GROUP_PICTURE"), Map.entry("ggi", "GET_GROUP_IMAGE_API"),
            Map.entry("dcp", "DOWNLOAD_CHAT_PHOTO"), Map.entry("ari", "UPDATE_INVITATION_STATUS"));

    private static final class User {
        final String uuid;
        String name, mobile = "", pushId = "", picture, pendingMobile, pendingCode;
        JSONObject profile;
        User(String uuid, String name, JSONObject profile) { this.uuid = uuid; this.name = name; this.profile = profile; }
    }

    /** A request that can't be served; answered as RETURN-CODE ERROR with the message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message); }
    }

    // ---- state (guarded by this) ----
    private final Map<String, User> users = new LinkedHashMap<>();                 // by UUID
    private final Map<String, String> lastCodes = new HashMap<>();                 // normalized number -> last code
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();          // by GROUP_UNIQUEID
    private final Map<String, Map<String, String>> invitations = new HashMap<>();  // gid -> normalized number -> REQUESTED/ACCEPTED/REJECTED
    private final Map<String, Map<String, String>> answers = new HashMap<>();      // gid -> member UUID -> YES/NO/LATE
    private final Map<String, String> statusTimes = new HashMap<>();               // gid -> STATUS_UPDATE_TIME
    private final Map<String, List<JSONObject>> chats = new HashMap<>();           // gid -> chat objects
    private final Map<String, String> groupImages = new HashMap<>();               // gid -> base64
    private final Map<String, String> chatPhotos = new HashMap<>();                // photo id -> base64
    private final List<JSONObject> feedback = new ArrayList<>();                   // alugulu messages
    private final SecureRandom random = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ReplacementServer start() throws IOException { return new ReplacementServer(0); }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/"; the app appends paths directly to it. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- read-only accessors for tests ----
    public synchronized String lastCode(String number) { return lastCodes.get(norm(number)); }
    public synchronized String uuidForNumber(String number) { User u = userByMobile(number); return u == null ? null : u.uuid; }
    public synchronized String screenName(String uuid) { User u = users.get(uuid); return u == null ? null : u.name; }
    public synchronized String pushId(String uuid) { User u = users.get(uuid); return u == null ? null : u.pushId; }
    public synchronized String profilePicture(String uuid) { User u = users.get(uuid); return u == null ? null : u.picture; }
    public synchronized JSONObject group(String gid) { JSONObject g = groups.get(gid); return g == null ? null : copy(g); }
    public synchronized List<JSONObject> groups() { List<JSONObject> l = new ArrayList<>(); for (JSONObject g : groups.values()) l.add(copy(g)); return l; }
    public synchronized List<JSONObject> chats(String gid) { List<JSONObject> l = new ArrayList<>(); for (JSONObject c : chats.getOrDefault(gid, List.of())) l.add(copy(c)); return l; }
    /** Member UUID -> YES/NO/LATE for the group's current members (NO when they never answered). */
    public synchronized Map<String, String> answers(String gid) {
        Map<String, String> m = new LinkedHashMap<>();
        JSONObject g = groups.get(gid);
        if (g != null) for (String id : memberIds(g)) m.put(id, answers.getOrDefault(gid, Map.of()).getOrDefault(id, "NO"));
        return m;
    }
    public synchronized String invitation(String gid, String number) { return invitations.getOrDefault(gid, Map.of()).get(norm(number)); }
    public synchronized String chatPhoto(String photoId) { return chatPhotos.get(photoId); }
    public synchronized String groupImage(String gid) { return groupImages.get(gid); }

    // ---- HTTP ----
    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("chatHistory") && ex.getRequestMethod().equals("GET")) {
                send(ex, "text/html; charset=utf-8", chatHistory(query(ex.getRequestURI().getRawQuery())));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject reply;
            try {
                if (!ex.getRequestMethod().equals("POST")) throw new Fail("unsupported request " + ex.getRequestMethod() + " " + path);
                String text = new String(body, StandardCharsets.UTF_8);
                if (path.equals("uci")) {
                    reply = uploadChatImage(ex.getRequestHeaders().getFirst("MEMBER_UNIQUE_KEY"), ex.getRequestHeaders().getFirst("CHATPHOTOID"), text);
                } else {
                    JSONObject envelope;
                    try { envelope = new JSONObject(text); } catch (JSONException e) { throw new Fail("request body is not a JSON object"); }
                    reply = post(path, envelope);
                }
            } catch (RuntimeException | JSONException e) {
                String message = e instanceof Fail ? e.getMessage() : "cannot serve request: " + e;
                reply = new JSONObject().put("RETURN-CODE", "ERROR").put("MESSAGE", message);
            }
            send(ex, "application/json; charset=utf-8", reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Dispatch on path + ACTION; DATA may be a JSON string, a nested object, or flat fields. */
    private synchronized JSONObject post(String path, JSONObject env) throws JSONException {
        String action = env.optString("ACTION");
        JSONObject d;
        Object data = env.opt("DATA");
        if (data instanceof JSONObject) d = (JSONObject) data;
        else if (data instanceof String) {
            try { d = ((String) data).isBlank() ? new JSONObject() : new JSONObject((String) data); }
            catch (JSONException e) { throw new Fail("DATA is not a JSON object"); }
        } else {
            d = copy(env);
            d.remove("ACTION");
            d.remove("EYECATCHER");
        }
        if (path.equals("vmn")) {
            if (action.equalsIgnoreCase("VALIDATE_MOBILE_NUMBER")) return validateMobile(d);
            if (action.equalsIgnoreCase("VERIFY_MOBILE_NUMBER")) return verifyMobile(d);
            throw new Fail("unknown ACTION " + action + " for vmn");
        }
        String expected = ACTIONS.get(path);
        if (expected == null) throw new Fail("unknown path " + path);
        if (!expected.equalsIgnoreCase(action)) throw new Fail("unknown ACTION " + action + " for " + path);
        switch (path) {
            case "register": return register(d);
            case "pushid": return pushId(d);
            case "gai": return ok().put("APP-INFO", new JSONObject().put("APP-VERSION", appVersion)
                    .put("FORCE-UPDATE", forceUpdate).put("GOOGLE-PLAY-URL", googlePlayUrl));
            case "ggl": return groupList(d);
            case "ag": return addGroup(d);
            case "ug": return updateGroup(d);
            case "rsi": return resendInvitation(d);
            case "dg": return deleteGroup(d);
            case "lg": return leaveGroup(d);
            case "gpid": user(req(d, "CREATOR")); return ok().put("IMAGE_UNIQUE_ID", UUID.randomUUID().toString());
            case "chat": return chat(d);
            case "ggs": return ok().put("STATUS_JSON", status(memberGroup(req(d, "GROUP_UNIQUEID"), req(d, "CREATOR"))));
            case "ums": return memberStatus(d);
            case "unc": rename(user(req(d, "UUID")), req(d, "SCREEN_NAME")); return ok();
            case "upp": return uploadProfilePicture(d);
            case "dpt": {
                User u = user(req(d, "MEMBER_ID"));
                return u.picture == null ? ok() : ok().put("PROFILE_THUMB_NAIL", u.picture);
            }
            case "gmis": return invitationStatus(d);
            case "alugulu": feedback.add(copy(d)); return ok();
            case "ugi": {
                JSONObject g = memberGroup(req(d, "GROUP_ID"), req(d, "CREATOR"));
                groupImages.put(g.getString("GROUP_UNIQUEID"), image(d.optString("GROUP_IMAGE")));
                return ok(); // GROUP_UPDATE with GROUP_IMAGE_CHANGE would be pushed to the other members here.
            }
            case "ggi": {
                JSONObject g = memberGroup(req(d, "GROUP_ID"), req(d, "CREATOR"));
                String img = groupImages.get(g.getString("GROUP_UNIQUEID"));
                return img == null ? ok() : ok().put("GROUP_THUMB_NAIL", img);
            }
            case "dcp": {
                String photo = chatPhotos.get(req(d, "PHOTO_ID"));
                if (photo == null) throw new Fail("no chat photo " + d.optString("PHOTO_ID"));
                return ok().put("CHAT_PHOTO", photo);
            }
            case "ari": return answerInvitation(d);
            default: throw new Fail("unknown path " + path);
        }
    }

    // ---- accounts ----
    private JSONObject register(JSONObject profile) throws JSONException {
        String name = req(profile, "SCREEN_NAME").trim();
        User u = new User(UUID.randomUUID().toString(), name, copy(profile));
        u.profile.put("UNIQUE_ID", u.uuid);
        users.put(u.uuid, u);
        return ok().put("UUID", u.uuid);
    }

    private JSONObject validateMobile(JSONObject d) {
        User u = user(req(d, "TOKEN"));
        String number = req(d, "MOBILE_NUMBER").trim();
        if (norm(number).isEmpty()) throw new Fail("invalid mobile number " + number);
        String code = String.format("%06d", random.nextInt(1_000_000));
        u.pendingMobile = number;
        u.pendingCode = code;
        lastCodes.put(norm(number), code);
        System.out.println("SMS to " + number + ": " + code);
        return ok();
    }

    private JSONObject verifyMobile(JSONObject d) throws JSONException {
        User u = user(req(d, "TOKEN"));
        String number = req(d, "MOBILE_NUMBER").trim(), code = req(d, "VERIFICATION_CODE").trim();
        if (u.pendingCode == null || !norm(number).equals(norm(u.pendingMobile)) || !code.equals(u.pendingCode))
            throw new Fail("invalid verification code");
        u.pendingCode = null;
        u.pendingMobile = null;
        User owner = userByMobile(number);
        if (owner != null && owner != u) {
            // The number belongs to an earlier account: the device takes that account over and keeps
            // the screen name just typed, so that account's name follows it.
            if (!u.name.isEmpty()) rename(owner, u.name);
            return ok().put("DUPLICATE", "YES").put("UUID", owner.uuid);
        }
        u.mobile = number;
        u.profile.put("MOBILE_NUMBER", number);
        return ok();
    }

    private JSONObject pushId(JSONObject profile) throws JSONException {
        User u = user(req(profile, "UNIQUE_ID"));
        u.pushId = req(profile, "PUSH_ID");
        String name = profile.optString("SCREEN_NAME").trim();
        if (!name.isEmpty() && !name.equals(u.name)) rename(u, name);
        String mobile = u.mobile;
        u.profile = copy(profile);
        u.profile.put("MOBILE_NUMBER", mobile); // only VERIFY binds a number
        return ok();
    }

    private JSONObject uploadProfilePicture(JSONObject d) {
        User u = user(req(d, "CREATOR"));
        u.picture = image(d.optString("PROFILE_IMAGE"));
        String name = d.optString("SCREEN_NAME").trim();
        if (!name.isEmpty()) rename(u, name);
        return ok(); // MEMBER_PROFILE_UPDATE would be pushed to co-members here.
    }

    /** New screen name; member entries follow it (answers are kept by UUID, so they follow too). */
    private void rename(User u, String name) {
        u.name = name;
        for (JSONObject g : groups.values()) {
            JSONArray ms = members(g);
            for (int i = 0; i < ms.length(); i++)
                if (u.uuid.equals(ms.optJSONObject(i).optString("GROUP_MEMBER_ID"))) put(ms.optJSONObject(i), "GROUP_MEMBER_NAME", name);
            setMembers(g, ms);
        }
    }

    // ---- groups ----
    private JSONObject groupList(JSONObject d) throws JSONException {
        User u = user(req(d, "CREATOR"));
        JSONArray list = new JSONArray();
        for (JSONObject g : groups.values()) if (activeEntry(members(g), u.uuid) != null) list.put(copyFor(g));
        return ok().put("GROUP_LIST", list);
    }

    private JSONObject addGroup(JSONObject d) throws JSONException {
        User creator = user(req(d, "CREATOR"));
        String localId = req(d, "GROUP_ID");
        req(d, "GROUP_NAME");
        req(d, "SPORTS_NAME");
        String gid = UUID.randomUUID().toString();
        JSONObject g = copy(d);
        g.put("GROUP_UNIQUEID", gid);
        for (String[] kv : new String[][] {{"PLAY_DAYS", ""}, {"PLAY_TIME", "00:00"}, {"REMINDER_FLAG", "NO"},
                {"REMINDER_TIME", "00:00"}, {"SNOOZE_TIME", "00:00"}, {"ADMIN_FLAG", "YES"}})
            if (!g.has(kv[0])) g.put(kv[0], kv[1]);
        JSONArray ms = members(g);
        if (activeEntry(ms, creator.uuid) == null)
            ms.put(new JSONObject().put("GROUP_MEMBER_NAME", creator.name).put("GROUP_MEMBER_MOBILE", creator.mobile)
                    .put("GROUP_MEMBER_STATUS", "ADDED").put("GROUP_MEMBER_ID", creator.uuid).put("GROUP_MEMBER_ADMIN", "YES"));
        JSONArray nonUsers = new JSONArray();
        Map<String, String> inv = new HashMap<>();
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            if (!m.optString("GROUP_MEMBER_ID").isEmpty() || !pending(m)) continue;
            inv.put(norm(m.optString("GROUP_MEMBER_MOBILE")), "REQUESTED"); // INVITATION would be pushed to users here.
            if (userByMobile(m.optString("GROUP_MEMBER_MOBILE")) == null)
                nonUsers.put(new JSONObject().put("MOBILE_NUMBER", m.optString("GROUP_MEMBER_MOBILE")));
        }
        setMembers(g, ms);
        groups.put(gid, g);
        invitations.put(gid, inv);
        return ok().put("UNIQUE_ID", gid).put("GROUP_ID", localId).put("SPORTS_NAME", g.optString("SPORTS_NAME"))
                .put("NON-USERS", nonUsers.length() == 0 ? "NO-DATA" : nonUsers);
    }

    private JSONObject updateGroup(JSONObject d) throws JSONException {
        String updater = req(d, "CREATOR");
        JSONObject old = adminGroup(req(d, "GROUP_UNIQUEID"), updater);
        String gid = old.getString("GROUP_UNIQUEID");
        req(d, "GROUP_NAME");
        req(d, "SPORTS_NAME");
        Map<String, JSONObject> oldByMobile = new HashMap<>();
        JSONArray oldMs = members(old);
        for (int i = 0; i < oldMs.length(); i++) oldByMobile.put(norm(oldMs.getJSONObject(i).optString("GROUP_MEMBER_MOBILE")), oldMs.getJSONObject(i));
        Map<String, String> inv = invitations.computeIfAbsent(gid, k -> new HashMap<>());
        JSONArray in = members(d), kept = new JSONArray(), nonUsers = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject m = in.getJSONObject(i);
            String mobile = norm(m.optString("GROUP_MEMBER_MOBILE")), id = m.optString("GROUP_MEMBER_ID");
            JSONObject o = oldByMobile.get(mobile);
            if ("DELETED".equalsIgnoreCase(m.optString("GROUP_MEMBER_STATUS"))) {
                inv.remove(mobile); // MEMBER_DELETE would be pushed to the removed member here.
                if (!id.isEmpty()) answers.getOrDefault(gid, new HashMap<>()).remove(id);
            } else if (!id.isEmpty()) {
                // Nobody joins by being listed with an id: the account must already be in the group.
                if (o == null || !id.equals(o.optString("GROUP_MEMBER_ID"))) continue;
            } else if (pending(m)) {
                String state = inv.get(mobile);
                if ("ACCEPTED".equals(state) && o != null && !o.optString("GROUP_MEMBER_ID").isEmpty()) {
                    // The admin's copy predates the acceptance: keep the accepted entry.
                    put(m, "GROUP_MEMBER_STATUS", "ACCEPTED");
                    put(m, "GROUP_MEMBER_ID", o.optString("GROUP_MEMBER_ID"));
                    put(m, "GROUP_MEMBER_NAME", o.optString("GROUP_MEMBER_NAME"));
                } else if ("REJECTED".equals(state)) {
                    continue; // rejected invitations are renewed by rsi only
                } else if (state == null) {
                    inv.put(mobile, "REQUESTED"); // INVITATION would be pushed to a user here.
                    if (userByMobile(mobile) == null) nonUsers.put(new JSONObject().put("MOBILE_NUMBER", m.optString("GROUP_MEMBER_MOBILE")));
                }
            }
            kept.put(m);
        }
        JSONObject g = copy(d);
        g.put("CREATOR", old.optString("CREATOR"));
        setMembers(g, kept);
        groups.put(gid, g); // GROUP_UPDATE would be pushed to the other members here.
        JSONObject reply = ok();
        if (nonUsers.length() > 0) reply.put("NON-USERS", nonUsers).put("SPORTS_NAME", g.optString("SPORTS_NAME"));
        return reply;
    }

    private JSONObject resendInvitation(JSONObject d) throws JSONException {
        JSONObject g = memberGroup(req(d, "GROUP_ID"), req(d, "UUID"));
        String gid = g.getString("GROUP_UNIQUEID"), mobile = req(d, "MEMBER_ID");
        JSONObject m = entryByMobile(members(g), mobile);
        if (m == null || !pending(m)) throw new Fail("no pending member " + mobile + " in group " + gid);
        Map<String, String> inv = invitations.computeIfAbsent(gid, k -> new HashMap<>());
        inv.put(norm(mobile), "REQUESTED");
        if (userByMobile(mobile) == null)
            return ok().put("NON-USER-MEMBER", new JSONObject().put("MOBILE_NUMBER", mobile)).put("SPORTS_NAME", g.optString("SPORTS_NAME"));
        return ok(); // INVITATION would be pushed again here.
    }

    private JSONObject deleteGroup(JSONObject d) {
        String gid = adminGroup(req(d, "GROUP_UNIQUEID"), req(d, "CREATOR")).optString("GROUP_UNIQUEID");
        groups.remove(gid);
        invitations.remove(gid);
        answers.remove(gid);
        statusTimes.remove(gid);
        chats.remove(gid);
        groupImages.remove(gid);
        return ok(); // GROUP_DELETE would be pushed to the other members here.
    }

    private JSONObject leaveGroup(JSONObject d) throws JSONException {
        String uuid = req(d, "CREATOR");
        JSONObject g = memberGroup(req(d, "GROUP_UNIQUEID"), uuid);
        String gid = g.getString("GROUP_UNIQUEID");
        JSONArray ms = members(g), kept = new JSONArray();
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            if (uuid.equals(m.optString("GROUP_MEMBER_ID"))) invitations.getOrDefault(gid, new HashMap<>()).remove(norm(m.optString("GROUP_MEMBER_MOBILE")));
            else kept.put(m);
        }
        setMembers(g, kept);
        answers.getOrDefault(gid, new HashMap<>()).remove(uuid);
        return ok(); // GROUP_UPDATE with EXTRA MEMBER-EXIT would be pushed to the remaining members here.
    }

    private JSONObject answerInvitation(JSONObject d) throws JSONException {
        User u = user(req(d, "CREATOR"));
        String gid = req(d, "GROUP_UNIQUEID"), answer = req(d, "INVITATION_STATUS").toUpperCase(Locale.ROOT);
        JSONObject g = groups.get(gid);
        if (g == null) throw new Fail("unknown group " + gid);
        if (!answer.equals("ACCEPTED") && !answer.equals("REJECTED")) throw new Fail("unknown INVITATION_STATUS " + answer);
        Map<String, String> inv = invitations.getOrDefault(gid, new HashMap<>());
        String mobile = norm(u.mobile);
        JSONArray ms = members(g);
        JSONObject entry = entryByMobile(ms, u.mobile);
        if (mobile.isEmpty() || !inv.containsKey(mobile) || entry == null) throw new Fail("no invitation for this user in group " + gid);
        inv.put(mobile, answer); // INVITATION_STATUS_UPDATE and GROUP_UPDATE would be pushed to the other members here.
        if (answer.equals("REJECTED")) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < ms.length(); i++) if (ms.getJSONObject(i) != entry) kept.put(ms.getJSONObject(i));
            setMembers(g, kept);
            answers.getOrDefault(gid, new HashMap<>()).remove(u.uuid);
            return ok();
        }
        entry.put("GROUP_MEMBER_STATUS", "ACCEPTED").put("GROUP_MEMBER_ID", u.uuid).put("GROUP_MEMBER_NAME", u.name);
        setMembers(g, ms);
        return ok().put("GROUP_DETAILS", copyFor(g));
    }

    private JSONObject invitationStatus(JSONObject d) throws JSONException {
        JSONObject g = memberGroup(req(d, "GROUP_ID"), req(d, "CREATOR"));
        String gid = g.getString("GROUP_UNIQUEID"), mobile = req(d, "MEMBER_MOBILE");
        String state = invitations.getOrDefault(gid, Map.of()).get(norm(mobile));
        User member = userByMobile(mobile);
        if (member == null || !("ACCEPTED".equals(state) || "REJECTED".equals(state))) return ok(); // still pending
        return ok().put("MEMBER_INVITATION_STATUS", new JSONObject().put("INVITATION_GROUP_ID", gid)
                .put("INVITATION_SENDER", member.name).put("INVITATION_SENDER_MOBILE", mobile)
                .put("INVITATION_SENDER_ID", member.uuid).put("INVITATION_STATUS", state));
    }

    // ---- answers and chat ----
    private JSONObject memberStatus(JSONObject d) throws JSONException {
        String uuid = req(d, "CREATOR");
        String gid = memberGroup(req(d, "STATUS_GROUP_ID"), uuid).getString("GROUP_UNIQUEID");
        String answer = req(d, "GROUP_MEMBER_STATUS").toUpperCase(Locale.ROOT);
        if (!answer.matches("YES|NO|LATE")) throw new Fail("unknown GROUP_MEMBER_STATUS " + answer);
        answers.computeIfAbsent(gid, k -> new HashMap<>()).put(uuid, answer);
        if (!d.optString("STATUS_TIME").isEmpty()) statusTimes.put(gid, d.optString("STATUS_TIME"));
        return ok(); // GROUP_STATUS (ORIGIN RESET or not) would be pushed to the other members here.
    }

    /** Status object (SERVER.md 2.4): counts and STATUS_MEMBER_LIST keyed by current screen names. */
    private JSONObject status(JSONObject g) throws JSONException {
        String gid = g.getString("GROUP_UNIQUEID");
        JSONObject list = new JSONObject();
        int yes = 0, no = 0, late = 0;
        for (String id : memberIds(g)) {
            String a = answers.getOrDefault(gid, Map.of()).getOrDefault(id, "NO");
            list.put(users.get(id).name, a);
            if (a.equals("YES")) yes++; else if (a.equals("LATE")) late++; else no++;
        }
        return new JSONObject().put("STATUS_GROUP_ID", gid).put("YES_COUNT", String.valueOf(yes))
                .put("NO_COUNT", String.valueOf(no)).put("LATE_COUNT", String.valueOf(late))
                .put("STATUS_MEMBER_LIST", list.toString()).put("STATUS_UPDATE_TIME", statusTimes.getOrDefault(gid, ""));
    }

    private JSONObject chat(JSONObject d) throws JSONException {
        String sender = d.optString("CREATOR", d.optString("CHAT_MEMBER_ID"));
        JSONObject g = memberGroup(req(d, "CHAT_GROUP_ID"), sender);
        JSONObject c = new JSONObject()
                .put("CHAT_ID", d.optString("CHAT_ID", "1"))
                .put("CHAT_GROUP_ID", g.getString("GROUP_UNIQUEID"))
                .put("CHAT_MEMBER_ID", sender)
                .put("CHAT_MEMBER_NAME", d.optString("CHAT_MEMBER_NAME", users.get(sender).name))
                .put("CHAT_TIME_STAMP", d.optString("CHAT_TIME_STAMP", new SimpleDateFormat("yyyy-MMM-dd hh:mm:ss a", Locale.US).format(new Date())))
                .put("CHAT_MESSAGE", d.optString("CHAT_MESSAGE"))
                .put("CHAT_PHOTO_ID", d.optString("CHAT_PHOTO_ID", "null"))
                .put("CHAT_MEDIA_ID", d.optString("CHAT_MEDIA_ID", "null"));
        if (c.getString("CHAT_MESSAGE").isEmpty() && !hasPhoto(c)) throw new Fail("empty chat");
        chats.computeIfAbsent(g.getString("GROUP_UNIQUEID"), k -> new ArrayList<>()).add(c);
        return ok(); // CHAT would be pushed to the other members here.
    }

    private synchronized JSONObject uploadChatImage(String uuid, String photoId, String body) throws JSONException {
        user(uuid);
        if (photoId == null || !photoId.matches("[A-Za-z0-9._-]+")) throw new Fail("missing or bad CHATPHOTOID header");
        chatPhotos.put(photoId, image(body));
        return ok();
    }

    private synchronized String chatHistory(Map<String, String> q) {
        String gid = q.getOrDefault("g", ""), uuid = q.getOrDefault("t", "");
        JSONObject g = groups.get(gid);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Chat history</title>"
                + "<style>body{font-family:sans-serif}.m{margin:6px 0;padding:4px;border-bottom:1px solid #ddd}"
                + ".t{color:#888;font-size:small}img{max-width:100%}</style></head><body>");
        if (g == null || !users.containsKey(uuid) || activeEntry(members(g), uuid) == null) {
            return h.append("<p>Chat history is not available for this group.</p></body></html>").toString();
        }
        h.append("<h3>").append(esc(g.optString("GROUP_NAME"))).append("</h3>");
        List<JSONObject> list = chats.getOrDefault(gid, List.of());
        if (list.isEmpty()) h.append("<p>No messages yet.</p>");
        for (JSONObject c : list) {
            h.append("<div class=\"m\"><b>").append(esc(c.optString("CHAT_MEMBER_NAME"))).append("</b> <span class=\"t\">")
                    .append(esc(c.optString("CHAT_TIME_STAMP"))).append("</span><br>")
                    .append(esc(c.optString("CHAT_MESSAGE")).replace("\n", "<br>"));
            String photo = hasPhoto(c) ? chatPhotos.get(c.optString("CHAT_PHOTO_ID")) : null;
            if (photo != null) h.append("<br><img alt=\"photo\" src=\"data:image/png;base64,").append(photo).append("\">");
            else if (hasPhoto(c)) h.append("<i>[photo]</i>");
            h.append("</div>");
        }
        return h.append("</body></html>").toString();
    }

    // ---- helpers ----
    private static JSONObject ok() { JSONObject o = new JSONObject(); put(o, "RETURN-CODE", "OK"); return o; }

    private static String req(JSONObject d, String key) {
        String v = d.optString(key);
        if (v.isEmpty()) throw new Fail("missing " + key);
        return v;
    }

    private User user(String uuid) {
        User u = uuid == null ? null : users.get(uuid);
        if (u == null) throw new Fail("unknown user " + uuid);
        return u;
    }

    /** Digits only, leading zeros dropped: "+91 098..." and "9198..." compare equal. */
    private static String norm(String number) { return number == null ? "" : number.replaceAll("[^0-9]", "").replaceFirst("^0+", ""); }

    private User userByMobile(String number) {
        String n = norm(number);
        if (!n.isEmpty()) for (User u : users.values()) if (n.equals(norm(u.mobile))) return u;
        return null;
    }

    /** The group, which uuid must be a current member of. */
    private JSONObject memberGroup(String gid, String uuid) {
        user(uuid);
        JSONObject g = groups.get(gid);
        if (g == null) throw new Fail("unknown group " + gid);
        if (activeEntry(members(g), uuid) == null) throw new Fail("user " + uuid + " is not a member of group " + gid);
        return g;
    }

    /** The group, which uuid must administer (creator, or a member flagged admin). */
    private JSONObject adminGroup(String gid, String uuid) {
        JSONObject g = memberGroup(gid, uuid);
        JSONObject m = activeEntry(members(g), uuid);
        if (!uuid.equals(g.optString("CREATOR")) && !"YES".equalsIgnoreCase(m.optString("GROUP_MEMBER_ADMIN"))
                && !"YES".equalsIgnoreCase(m.optString("GROUP_MEMBER_ADMIN_FLAG")))
            throw new Fail("user " + uuid + " is not an admin of group " + gid);
        return g;
    }

    private static JSONArray members(JSONObject g) {
        Object v = g.opt("GROUP_MEMBERS");
        try {
            if (v instanceof JSONArray) return new JSONArray(v.toString());
            if (v instanceof String && !((String) v).isBlank()) return new JSONArray((String) v);
        } catch (JSONException e) {
            throw new Fail("GROUP_MEMBERS is not a JSON array");
        }
        return new JSONArray();
    }

    /** Stores the members as JSON text (as the app sends them) and recounts NUMBER_OF_MEMBERS. */
    private static void setMembers(JSONObject g, JSONArray ms) {
        put(g, "GROUP_MEMBERS", ms.toString());
        put(g, "NUMBER_OF_MEMBERS", String.valueOf(ms.length()));
    }

    private static boolean pending(JSONObject m) {
        return m.optString("GROUP_MEMBER_STATUS").toUpperCase(Locale.ROOT).matches("ADDED|REQUESTED");
    }

    private static JSONObject activeEntry(JSONArray ms, String uuid) {
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.optJSONObject(i);
            if (m != null && uuid.equals(m.optString("GROUP_MEMBER_ID"))
                    && !m.optString("GROUP_MEMBER_STATUS").toUpperCase(Locale.ROOT).matches("DELETED|REJECTED")) return m;
        }
        return null;
    }

    private static JSONObject entryByMobile(JSONArray ms, String number) {
        String n = norm(number);
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.optJSONObject(i);
            if (m != null && !n.isEmpty() && n.equals(norm(m.optString("GROUP_MEMBER_MOBILE")))
                    && !"DELETED".equalsIgnoreCase(m.optString("GROUP_MEMBER_STATUS"))) return m;
        }
        return null;
    }

    /** UUIDs of the group's current members that have an account. */
    private List<String> memberIds(JSONObject g) {
        List<String> ids = new ArrayList<>();
        JSONArray ms = members(g);
        for (int i = 0; i < ms.length(); i++) {
            String id = ms.optJSONObject(i).optString("GROUP_MEMBER_ID");
            if (users.containsKey(id) && activeEntry(ms, id) != null && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /**
     * The group as handed to a member (ggl, ari): GROUP_ID is the unique id, so it can't clash with
     * a group id on the receiving device; each member carries GROUP_MEMBER_GAME_STATUS.
     */
    private JSONObject copyFor(JSONObject g) throws JSONException {
        JSONObject c = copy(g);
        String gid = g.getString("GROUP_UNIQUEID");
        c.remove("CREATOR");
        c.put("GROUP_ID", gid);
        JSONArray ms = members(g);
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            m.put("GROUP_MEMBER_GAME_STATUS", answers.getOrDefault(gid, Map.of()).getOrDefault(m.optString("GROUP_MEMBER_ID"), "NO"));
        }
        setMembers(c, ms);
        return c;
    }

    private static boolean hasPhoto(JSONObject c) {
        String id = c.optString("CHAT_PHOTO_ID");
        return !id.isEmpty() && !id.equals("null");
    }

    /** Base64 image text with line breaks removed; fails when missing or not Base64. */
    private static String image(String b64) {
        String s = b64 == null ? "" : b64.replaceAll("\\s", "");
        try {
            if (s.isEmpty() || Base64.getDecoder().decode(s).length == 0) throw new Fail("missing image");
        } catch (IllegalArgumentException e) {
            throw new Fail("image is not Base64");
        }
        return s;
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
