// A plain stand-in for the two sign-in music services the app calls (api.tidal.com/v1, www.qobuz.com/api.json/0.2):
// log in a user of stubs/data/tidal.json or qobuz.json, user info, the user's playlists, a playlist's tracks, track
// search and log out, with sessions kept in memory.
package stubs.web;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both handlers reread their data file on each request and share SESSIONS, keyed by the service
 * name, a space and the issued token. So a session lasts only as long as this JVM, and one
 * service's token never opens the other. Login compares the password as stored in the data file.
 * Later calls take the token from a header or a parameter, refuse a users path or username naming
 * someone else, and cut lists through page. Tidal answers 401 to login and search without an
 * X-Tidal-Token header, and Qobuz answers 400 to any call lacking an app_id.
 */
class SignInServices {
    static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<>();
    static final String WRONG = "Username or password is wrong";

    static Map<String, String> params(IHTTPSession s) throws Exception {
        if (s.getMethod() == fi.iki.elonen.NanoHTTPD.Method.POST) s.parseBody(new HashMap<>());
        return s.getParms();
    }

    static JSONObject user(JSONObject d, String field, String value) {
        JSONArray users = d.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).optString(field).equalsIgnoreCase(String.valueOf(value))) return users.getJSONObject(i);
        return null;
    }

    /** Items offset..offset+limit of a list, as the services page them. */
    static JSONArray page(JSONArray all, Map<String, String> p) {
        JSONArray out = new JSONArray();
        int from = Integer.parseInt(p.getOrDefault("offset", "0")), n = Integer.parseInt(p.getOrDefault("limit", "100"));
        for (int i = from; i < all.length() && i < from + n; i++) out.put(all.get(i));
        return out;
    }

    static JSONObject tidalTrack(JSONObject d, String id) {
        JSONObject t = d.getJSONObject("tracks").getJSONObject(id);
        JSONObject artist = new JSONObject().put("name", t.getString("artist")).put("type", "MAIN");
        return new JSONObject().put("id", Long.parseLong(id)).put("title", t.getString("title")).put("duration", t.getInt("duration"))
                .put("url", "http://www.tidal.com/track/" + id).put("artist", artist).put("artists", new JSONArray().put(artist))
                .put("album", new JSONObject().put("title", t.getString("album")).put("cover", t.getString("cover")));
    }

    static Response tidal(IHTTPSession s) throws Exception {
        JSONObject d = WebStandIns.data("tidal");
        Map<String, String> p = params(s), h = s.getHeaders();
        String u = s.getUri();
        boolean token = !h.getOrDefault("x-tidal-token", "").isEmpty();
        if (u.equals("/v1/login/username") || u.equals("/v1/search")) {
            if (!token) return WebStandIns.json(Status.UNAUTHORIZED, new JSONObject().put("status", 401).put("subStatus", 11001).put("userMessage", "Missing token"));
            if (u.equals("/v1/search")) {
                JSONArray found = new JSONArray();
                for (Iterator<String> it = d.getJSONObject("tracks").keys(); it.hasNext(); ) {
                    JSONObject t = tidalTrack(d, it.next());
                    if (RadioDirectory.matches(t.getString("title") + " " + t.getJSONObject("artist").getString("name"), p.getOrDefault("query", ""))) found.put(t);
                }
                return WebStandIns.json(Status.OK, new JSONObject().put("tracks", new JSONObject().put("limit", Integer.parseInt(p.getOrDefault("limit", "100")))
                        .put("offset", 0).put("totalNumberOfItems", found.length()).put("items", page(found, p))));
            }
            JSONObject user = user(d, "username", p.get("username"));
            if (user == null || !user.getString("password").equals(p.get("password")))
                return WebStandIns.json(Status.UNAUTHORIZED, new JSONObject().put("status", 401).put("subStatus", 3001).put("userMessage", WRONG));
            String sid = UUID.randomUUID().toString();
            SESSIONS.put("tidal " + sid, user);
            return WebStandIns.json(Status.OK, new JSONObject().put("userId", user.get("userId")).put("sessionId", sid).put("countryCode", user.getString("countryCode")));
        }
        String sid = h.containsKey("x-tidal-sessionid") ? h.get("x-tidal-sessionid") : p.get("sessionid");
        JSONObject user = SESSIONS.get("tidal " + sid);
        String[] seg = u.split("/");
        if (user == null || (seg.length > 3 && seg[2].equals("users") && !seg[3].equals(String.valueOf(user.get("userId")))))
            return WebStandIns.json(Status.UNAUTHORIZED, new JSONObject().put("status", 401).put("subStatus", 11003).put("userMessage", "The session is not valid for this request"));
        if (u.equals("/v1/logout")) {
            SESSIONS.remove("tidal " + sid);
            return fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, null, "");
        }
        if (u.matches("/v1/users/[^/]+/subscription"))
            return WebStandIns.json(Status.OK, new JSONObject().put("status", "ACTIVE").put("highestSoundQuality", user.getString("highestSoundQuality"))
                    .put("subscription", new JSONObject().put("type", "HIFI")));
        JSONArray items = new JSONArray();
        if (u.matches("/v1/users/[^/]+/playlists")) {
            JSONArray ids = user.getJSONArray("playlists");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject pl = d.getJSONObject("playlists").getJSONObject(String.valueOf(ids.get(i)));
                items.put(new JSONObject().put("uuid", String.valueOf(ids.get(i))).put("title", pl.getString("title")).put("image", pl.getString("image"))
                        .put("numberOfTracks", pl.getJSONArray("tracks").length()).put("creator", new JSONObject().put("id", user.get("userId"))));
            }
        } else if (u.matches("/v1/playlists/[^/]+/items") && d.getJSONObject("playlists").has(seg[3])) {
            JSONArray ids = d.getJSONObject("playlists").getJSONObject(seg[3]).getJSONArray("tracks");
            for (int i = 0; i < ids.length(); i++) items.put(new JSONObject().put("type", "track").put("item", tidalTrack(d, String.valueOf(ids.get(i)))));
        } else {
            return WebStandIns.json(Status.NOT_FOUND, new JSONObject().put("status", 404).put("subStatus", 2001).put("userMessage", "Not found"));
        }
        return WebStandIns.json(Status.OK, new JSONObject().put("limit", Integer.parseInt(p.getOrDefault("limit", "100"))).put("offset", 0)
                .put("totalNumberOfItems", items.length()).put("items", page(items, p)));
    }

    static String cover(String key, int size) { return "https://www.qobuz.com/images/covers/" + key + "_" + size + ".jpg"; }

    static Response qobuz(IHTTPSession s) throws Exception {
        JSONObject d = WebStandIns.data("qobuz");
        Map<String, String> p = params(s), h = s.getHeaders();
        String u = s.getUri().replace("/api.json/0.2/", "");
        if (p.getOrDefault("app_id", "").isEmpty() && !h.containsKey("x-app-id"))
            return WebStandIns.json(Status.BAD_REQUEST, new JSONObject().put("status", "error").put("code", 400).put("message", "Invalid or missing app_id parameter"));
        if (u.equals("user/login")) {
            JSONObject user = user(d, "login", p.get("username"));
            if (user == null) user = user(d, "email", p.get("username"));
            if (user == null || !user.getString("password").equals(p.get("password")))
                return WebStandIns.json(Status.UNAUTHORIZED, new JSONObject().put("status", "error").put("code", 401)
                        .put("message", "Invalid username/email and password combination").put("userMessage", WRONG));
            String token = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put("qobuz " + token, user);
            JSONObject cred = new JSONObject().put("id", 1).put("label", user.getString("short_label"))
                    .put("parameters", new JSONObject().put("short_label", user.getString("short_label")));
            return WebStandIns.json(Status.OK, new JSONObject().put("user_auth_token", token).put("user", new JSONObject().put("id", user.get("id"))
                    .put("login", user.getString("login")).put("email", user.getString("email")).put("country", user.getString("country")).put("credential", cred)));
        }
        String token = h.containsKey("x-user-auth-token") ? h.get("x-user-auth-token") : p.get("user_auth_token");
        JSONObject user = SESSIONS.get("qobuz " + token);
        if (user == null || (p.containsKey("username") && !p.get("username").equalsIgnoreCase(user.getString("login"))
                && !p.get("username").equalsIgnoreCase(user.getString("email"))))
            return WebStandIns.json(Status.UNAUTHORIZED, new JSONObject().put("status", "error").put("code", 401).put("message", "User authentication is required."));
        JSONObject owner = new JSONObject().put("id", user.get("id")).put("name", user.getString("login"));
        if (u.equals("user/logout")) {
            SESSIONS.remove("qobuz " + token);
            return WebStandIns.json(Status.OK, new JSONObject().put("status", "success"));
        }
        if (u.equals("playlist/getUserPlaylists")) {
            JSONArray ids = user.getJSONArray("playlists"), items = new JSONArray();
            for (int i = 0; i < ids.length(); i++) items.put(qobuzPlaylist(d, String.valueOf(ids.get(i)), owner, null));
            return WebStandIns.json(Status.OK, new JSONObject().put("user", owner).put("playlists", new JSONObject().put("offset", 0)
                    .put("limit", Integer.parseInt(p.getOrDefault("limit", "500"))).put("total", items.length()).put("items", page(items, p))));
        }
        if (u.equals("playlist/get") && d.getJSONObject("playlists").has(p.getOrDefault("playlist_id", "")))
            return WebStandIns.json(Status.OK, qobuzPlaylist(d, p.get("playlist_id"), owner, p));
        return WebStandIns.json(Status.NOT_FOUND, new JSONObject().put("status", "error").put("code", 404).put("message", "No result matching given argument"));
    }

    /** A playlist with its first covers as images300; with p, also its tracks (extra=tracks). */
    static JSONObject qobuzPlaylist(JSONObject d, String id, JSONObject owner, Map<String, String> p) {
        JSONObject pl = d.getJSONObject("playlists").getJSONObject(id);
        JSONArray ids = pl.getJSONArray("tracks"), images = new JSONArray(), tracks = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject t = d.getJSONObject("tracks").getJSONObject(String.valueOf(ids.get(i)));
            if (images.length() < 4 && !images.toString().contains(cover(t.getString("cover"), 300))) images.put(cover(t.getString("cover"), 300));
            JSONObject artist = new JSONObject().put("name", t.getString("artist"));
            JSONObject image = new JSONObject().put("small", cover(t.getString("cover"), 230)).put("thumbnail", cover(t.getString("cover"), 50)).put("large", cover(t.getString("cover"), 600));
            tracks.put(new JSONObject().put("id", Long.parseLong(String.valueOf(ids.get(i)))).put("title", t.getString("title")).put("duration", t.getInt("duration"))
                    .put("performer", artist).put("album", new JSONObject().put("title", t.getString("album")).put("artist", artist).put("image", image)));
        }
        JSONObject out = new JSONObject().put("id", Long.parseLong(id)).put("name", pl.getString("name")).put("description", pl.optString("description"))
                .put("tracks_count", ids.length()).put("owner", owner).put("images300", images);
        if (p != null && p.getOrDefault("extra", "").contains("tracks"))
            out.put("tracks", new JSONObject().put("offset", 0).put("limit", Integer.parseInt(p.getOrDefault("limit", "50"))).put("total", ids.length()).put("items", page(tracks, p)));
        return out;
    }
}
