// A plain stand-in for the internet radio directory (Browse.ashx, Search.ashx, Tune.ashx on opml.radiotime.com),
// answering from stubs/data/radio.json in the JSON (render=json) and playlist shapes the radio library screens read.
package stubs.web;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Each request rereads radio.json, so answers can only come from its fixed entries. Browse without
 * c or id lists the root keys; with one, it lists that category's items, wrapped in a single
 * outline when the category has a group. Search keeps the stations and categories whose text and
 * subtext hold every query word. Tune gives the stream URL as a one-line playlist or, with
 * render=json, as an audio element.
 */
class RadioDirectory {
    static final String BASE = "http://opml.radiotime.com/";

    static Response serve(IHTTPSession s) {
        JSONObject d = WebStandIns.data("radio"), cats = d.getJSONObject("categories"), stations = d.getJSONObject("stations");
        Map<String, String> p = s.getParms();
        String uri = s.getUri(), id = p.containsKey("c") ? p.get("c") : p.get("id"), title;
        JSONArray body = new JSONArray();
        if (uri.endsWith("/Browse.ashx") && id == null) {
            title = "Browse";
            JSONArray root = d.getJSONArray("root");
            for (int i = 0; i < root.length(); i++) body.put(entry(d, root.getString(i)));
        } else if (uri.endsWith("/Browse.ashx")) {
            JSONObject c = cats.optJSONObject(id);
            if (c == null) return WebStandIns.json(Response.Status.BAD_REQUEST, head("Invalid category or id", "400", body));
            title = c.getString("text");
            JSONArray items = c.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) body.put(entry(d, items.getString(i)));
            if (c.has("group")) body = new JSONArray().put(new JSONObject().put("element", "outline").put("text", c.getString("group")).put("key", id).put("children", body));
        } else if (uri.endsWith("/Search.ashx")) {
            String q = p.getOrDefault("query", "").trim();
            title = "Search Results: " + q;
            for (JSONObject map : new JSONObject[]{stations, cats}) {
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject e = map.getJSONObject(key);
                    if (!q.isEmpty() && matches(e.getString("text") + " " + e.optString("subtext"), q)) body.put(entry(d, key));
                }
            }
        } else if (uri.endsWith("/Tune.ashx")) {
            JSONObject st = id == null ? null : stations.optJSONObject(id);
            if (st == null) return WebStandIns.text(Response.Status.NOT_FOUND, "no such station");
            String url = st.getString("stream");
            if (!"json".equals(p.get("render"))) return fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "audio/x-mpegurl", url + "\n");
            title = "Tune";
            body.put(new JSONObject().put("element", "audio").put("url", url).put("reliability", 99).put("bitrate", st.optInt("bitrate", 128))
                    .put("media_type", "mp3").put("guide_id", id).put("is_direct", !url.matches(".*\\.(pls|m3u)$")));
        } else {
            return WebStandIns.text(Response.Status.NOT_FOUND, "unknown path");
        }
        return WebStandIns.json(Response.Status.OK, head(title, "200", body));
    }

    static JSONObject head(String title, String status, JSONArray body) {
        return new JSONObject().put("head", new JSONObject().put("title", title).put("status", status)).put("body", body);
    }

    /** Every word of the query appears in the text, ignoring case. */
    static boolean matches(String text, String query) {
        for (String w : query.toLowerCase().split("\\s+")) if (!text.toLowerCase().contains(w)) return false;
        return true;
    }

    /** The outline of a category (a link) or of a station (audio). */
    static JSONObject entry(JSONObject d, String key) {
        JSONObject c = d.getJSONObject("categories").optJSONObject(key);
        if (c != null) return new JSONObject().put("element", "outline").put("type", "link").put("text", c.getString("text"))
                .put("URL", BASE + "Browse.ashx?id=" + key).put("guide_id", key).put("key", key);
        JSONObject st = d.getJSONObject("stations").getJSONObject(key);
        JSONObject e = new JSONObject().put("element", "outline").put("type", "audio").put("text", st.getString("text"))
                .put("URL", BASE + "Tune.ashx?id=" + key).put("bitrate", String.valueOf(st.optInt("bitrate", 128))).put("reliability", "99")
                .put("guide_id", key).put("subtext", st.optString("subtext")).put("formats", "mp3").put("item", "station")
                .put("image", st.optString("image", "http://cdn-radiotime-logos.tunein.com/" + key + "q.png"))
                .put("now_playing_id", key).put("preset_id", key);
        if (st.has("playing")) e.put("playing", st.getString("playing")).put("playing_image", e.getString("image"));
        return e;
    }
}
