// A plain stand-in for the Wi-Fi radio device the app remote-controls, written from the app's
// requests and reply parsers; it is not the device's firmware. Each instance is one device on its
// own loopback address: HTTP POST /api/<api>/<x>.action on port 8989 with a one-line JSON body
// {"action":...}, answered with one line of JSON from the state it keeps, and an mDNS
// announcement of _dockset._tcp in local. with TXT model and api (JmDNS).
package stubs.device;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

public class DeviceStandIn extends NanoHTTPD {

    public static final int PORT = 8989;
    static final String TYPE = "_dockset._tcp.local.";
    static final int TRACK_SECONDS = 240;
    static final String IMAGE = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
    /** The networks this device "sees" around it when it scans. */
    static final String AIR = "[{\"ssid\":\"HomeNet\",\"signal\":-48,\"rsn\":\"CCMP\"},"
            + "{\"ssid\":\"Office\",\"signal\":-63,\"wpa\":\"TKIP\"},{\"ssid\":\"CafeOpen\",\"signal\":-77}]";
    static final String SEED_LISTS = "{\"radio/1\":{\"description\":\"Favourites\",\"stationlist\":["
            + "{\"name\":\"Radio One\",\"url\":\"http://opml.radiotime.com/Tune.ashx?id=s24861\",\"image\":\"" + IMAGE + "\",\"id\":\"s24861\"},"
            + "{\"name\":\"Jazz Live\",\"url\":\"http://opml.radiotime.com/Tune.ashx?id=s15193\",\"image\":\"" + IMAGE + "\",\"id\":\"s15193\"}]},"
            + "\"radio/2\":{\"description\":\"News\",\"stationlist\":["
            + "{\"name\":\"Info Radio\",\"url\":\"http://opml.radiotime.com/Tune.ashx?id=s25111\",\"image\":\"" + IMAGE + "\",\"id\":\"s25111\"}]}}";

    private static List<DeviceStandIn> all;

    public final String host, model, api, hardware, uuid, mac;
    final String seedName, seedMode, seedLists;
    final int signal;
    JmDNS jmdns;

    // ---- state (read by tests; changed only under this object's lock) ----
    public volatile String name, firmware, mode, ssid, groupName, linkedSender, eqName, source, error;
    public volatile int volume, statusVolume, brightness, channel, lineInType, state, listId, pos;
    public volatile boolean senderEnabled, airplay, spotify, upnp, lineIn, bluetooth, btDiscoverable, btTimeout;
    public volatile int[] eq;
    /** Stored play lists by "<service>/<listid>", e.g. "radio/1" .. "radio/4", "radio/100", "tidal/1". */
    public final Map<String, JSONObject> lists = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    public final List<JSONObject> networks = new ArrayList<>();
    public volatile JSONObject ap, favouriteStation, nowPlaying;
    public volatile Integer favouriteList, currentNetwork;
    public volatile List<JSONObject> queue = new ArrayList<>();
    public volatile String otaStatus = "-1";
    public volatile int otaProgress;
    /** Every request received, as "<x> <body>", oldest first; the last one as parsed JSON. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String lastPath;
    public volatile JSONObject lastRequest;
    long startedMs, elapsedBase;

    public DeviceStandIn(String host, String name, String model, String api, String hardware, String firmware,
                         String mode, int signal, String seedLists) {
        super(host, PORT);
        this.host = host;
        this.model = model;
        this.api = api;
        this.hardware = hardware;
        this.signal = signal;
        this.seedName = name;
        this.seedMode = mode;
        this.seedLists = seedLists;
        this.uuid = UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString();
        this.mac = String.format("00:17:91:00:00:%02x", Integer.parseInt(host.substring(host.lastIndexOf('.') + 1)));
        this.firmware = firmware;
        factoryReset();
    }

    /** The three devices: new API in station mode with lists, an old-API device, one in access-point mode. */
    public static synchronized List<DeviceStandIn> startAll() throws IOException {
        if (all == null) {
            all = Arrays.asList(
                    new DeviceStandIn("127.0.0.11", "Living Room", "GarveZa Pro", "v21", "LT-200", "5.2.1", "station", -52, SEED_LISTS),
                    new DeviceStandIn("127.0.0.12", "Kitchen", "GarveZa", "v15", "HB-100", "4.4.3", "station", -61, "{}"),
                    new DeviceStandIn("127.0.0.13", "GarveZa Setup", "GarveZa plus", "v18", "GZ-110", "5.0.4", "AP", -70, "{}"));
        }
        List<Thread> announcing = new ArrayList<>();
        for (DeviceStandIn d : all) {
            if (!d.isAlive()) {
                d.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                Thread t = new Thread(d::announce);
                t.start();
                announcing.add(t);
            }
        }
        for (Thread t : announcing) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return all;
    }

    public static void main(String[] args) throws Exception {
        for (DeviceStandIn d : startAll()) {
            System.out.println("device stand-in " + d.host + ":" + PORT + " name=" + d.name + " model=" + d.model + " api=" + d.api + " mode=" + d.mode);
        }
        Thread.currentThread().join();
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (this) {
            if (jmdns != null) {
                try {
                    jmdns.close();
                } catch (IOException ignored) {
                }
                jmdns = null;
            }
        }
    }

    /** (Re)registers the service under the current name; a rename goes out as a new announcement. */
    synchronized void announce() {
        try {
            if (jmdns == null) {
                jmdns = JmDNS.create(InetAddress.getByName(host), "device-" + host.replace('.', '-'));
                // No interface owns 127.0.0.x but .1, so JmDNS left its socket on the default
                // route: move it onto the loopback interface, where the browsing side listens.
                Field f = JmDNSImpl.class.getDeclaredField("_socket");
                f.setAccessible(true);
                MulticastSocket socket = (MulticastSocket) f.get(jmdns);
                NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
                socket.setNetworkInterface(lo);
                socket.joinGroup(new InetSocketAddress(InetAddress.getByName("224.0.0.251"), 5353), lo);
            }
            jmdns.unregisterAllServices();
            Map<String, String> txt = new HashMap<>();
            txt.put("model", model);
            txt.put("api", api);
            jmdns.registerService(ServiceInfo.create(TYPE, name, PORT, 0, 0, txt));
        } catch (IOException | ReflectiveOperationException e) {
            System.err.println("device stand-in " + host + ": mDNS failed: " + e);
        }
    }

    /** Back to the state the device started with (also the device's own factory reset). */
    public synchronized void factoryReset() {
        name = seedName;
        mode = seedMode;
        volume = 30;
        statusVolume = 50;
        brightness = 80;
        channel = 0;
        eqName = "Default";
        eq = new int[]{62, 62, 62, 62, 62, 62, 62, 62, 62, 62};
        airplay = spotify = upnp = true;
        lineIn = bluetooth = btDiscoverable = btTimeout = senderEnabled = false;
        lineInType = 0;
        groupName = linkedSender = null;
        favouriteList = null;
        favouriteStation = null;
        lists.clear();
        accounts.clear();
        JSONObject seeds = json(seedLists);
        for (java.util.Iterator<String> k = seeds.keys(); k.hasNext(); ) {
            String key = k.next();
            lists.put(key, seeds.optJSONObject(key));
        }
        networks.clear();
        currentNetwork = null;
        ssid = null;
        if (mode.equals("station")) {
            networks.add(json("{\"id\":0,\"ssid\":\"HomeNet\",\"psk\":\"secret-home\",\"hidden\":false}"));
            currentNetwork = 0;
            ssid = "HomeNet";
        }
        ap = json("{\"ssid\":\"GarveZa_" + mac.substring(12).replace(":", "") + "\",\"channel\":6,\"encrypt\":0}");
        state = 1;
        queue = new ArrayList<>();
        source = "radio";
        error = null;
        nowPlaying = null;
    }

    public boolean playing() {
        return state == 2;
    }

    /** The stored radio list listid, or null. */
    public JSONObject radioList(int listid) {
        return lists.get("radio/" + listid);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Matcher m = Pattern.compile("^/api/[^/]+/(.+)\\.action$").matcher(uri);
        String body = "";
        try {
            String len = session.getHeaders().get("content-length");
            byte[] buf = new byte[len == null ? 0 : Integer.parseInt(len.trim())];
            InputStream in = session.getInputStream();
            for (int n = 0; n < buf.length; ) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            body = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException | NumberFormatException e) {
            body = "";
        }
        String reply;
        if (!m.matches() || session.getMethod() != Method.POST) {
            reply = "Bad request";
        } else {
            requests.add(m.group(1) + " " + body);
            lastPath = m.group(1);
            JSONObject req = json(body.trim().isEmpty() ? "{}" : body);
            lastRequest = req;
            try {
                reply = handle(m.group(1), req.optString("action", ""), req);
            } catch (Exception e) {
                reply = err(String.valueOf(e.getMessage()));
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", reply + "\n");
    }

    synchronized String handle(String x, String action, JSONObject q) throws JSONException {
        String svc = x.equals("player") ? "radio" : x;
        switch (x + " " + action) {
            // ---- device, network, configuration ----
            case "device info":
                return obj("devicename", name, "firmware", firmware, "hardware", hardware, "model", model).toString();
            case "device setdevicename":
                return rename(q.optString("devicename", ""));
            case "device factoryreset":
                factoryReset();
                new Thread(this::announce).start();
                return OK;
            case "configure reboot":
                stopPlayback();
                return OK;
            case "network info":
                return networkInfo().toString();
            case "network getapmode":
                return obj("ssid", ap.getString("ssid"), "channel", ap.getInt("channel"), "encrypt", ap.getInt("encrypt")).toString();
            case "network setapmode":
                if (q.optString("ssid", "").isEmpty()) {
                    return err("ssid missing");
                }
                ap.put("ssid", q.getString("ssid"));
                ap.put("encrypt", q.optInt("encrypt", ap.getInt("encrypt")));
                ap.put("psk", q.optString("psk", null));
                ap.put("channel", q.optInt("channel", ap.getInt("channel")));
                return OK;
            case "configure query":
                return obj("networkinfo", obj("wifimode", mode.equals("AP") ? "ap" : "client",
                                "clientinfo", obj("wifissid", ssid)),
                        "deviceinfo", obj("devicename", name, "softwarever", firmware, "hardwarever", hardware)).toString();
            case "configure setconfig": {
                JSONObject client = q.getJSONObject("networkinfo").getJSONObject("clientinfo");
                String dev = q.getJSONObject("deviceinfo").optString("devicename", "");
                if (!dev.isEmpty()) {
                    rename(dev);
                }
                int id = addNetwork(client.getString("wifissid"), client.optString("wifipwd", null), false);
                return select(id);
            }
            case "configure wifiscan": {
                JSONArray air = new JSONArray(AIR), out = new JSONArray();
                for (int i = 0; i < air.length(); i++) {
                    JSONObject n = air.getJSONObject(i);
                    out.put(obj("ssid", n.getString("ssid"), "encrypt_type", n.has("rsn") ? "WPA2PSK" : n.has("wpa") ? "WPAPSK" : "NONE"));
                }
                return obj("aplist", out).toString();
            }
            case "wifi scan":
                return AIR;
            case "wifi listnetworks": {
                JSONArray out = new JSONArray();
                for (JSONObject n : networks) {
                    int id = n.getInt("id");
                    out.put(obj("ssid", n.getString("ssid"), "id", String.valueOf(id),
                            "flags", Integer.valueOf(id).equals(currentNetwork) && mode.equals("station") ? "2" : "1"));
                }
                return out.toString();
            }
            case "wifi addnetwork":
                if (q.optString("ssid", "").isEmpty()) {
                    return err("ssid missing");
                }
                return obj("returncode", "success", "id", addNetwork(q.getString("ssid"), q.optString("psk", null), q.optBoolean("hidden", false))).toString();
            case "wifi selectnetwork":
                return select(q.getInt("id"));
            case "wifi removenetwork": {
                int id = q.getInt("id");
                if (!networks.removeIf(n -> n.optInt("id") == id)) {
                    return err("no such network");
                }
                if (Integer.valueOf(id).equals(currentNetwork)) {
                    currentNetwork = null;
                    ssid = null;
                    mode = "AP";
                }
                return OK;
            }
            // ---- sound, LEDs, services ----
            case "sound getmastervol":
                return obj("volume", volume).toString();
            case "sound setmastervol":
                volume = clamp(q.getInt("volume"));
                return OK;
            case "sound getstatusvol":
                return obj("volume", statusVolume).toString();
            case "sound setstatusvol":
                statusVolume = clamp(q.getInt("volume"));
                return OK;
            case "sound getequalizer":
                return obj("name", eqName, "settings", new JSONArray(Arrays.toString(eq))).toString();
            case "sound setequalizer": {
                JSONArray s = q.getJSONArray("settings");
                int[] v = new int[10];
                for (int i = 0; i < v.length; i++) {
                    v[i] = Math.max(1, clamp(s.optInt(i, 62)));
                }
                eq = v;
                eqName = q.optString("name", "Custom");
                return OK;
            }
            case "sound getchannel":
                return obj("channel", channel).toString();
            case "sound setchannel": {
                int c = q.getInt("channel");
                if (c < 0 || c > 3) {
                    return err("channel out of range");
                }
                channel = c;
                return OK;
            }
            case "leds get":
                return obj("brightness", brightness).toString();
            case "leds set":
                brightness = clamp(q.getInt("brightness"));
                return OK;
            case "airplay status":
            case "spotify status":
            case "upnp status":
                return obj("enabled", x.equals("airplay") ? airplay : x.equals("spotify") ? spotify : upnp).toString();
            case "airplay enable":
            case "airplay disable":
                airplay = action.equals("enable");
                return OK;
            case "spotify enable":
            case "spotify disable":
                spotify = action.equals("enable");
                return OK;
            case "upnp enable":
            case "upnp disable":
                upnp = action.equals("enable");
                return OK;
            case "linein status":
                return obj("enabled", lineIn, "type", lineInType).toString();
            case "linein enable":
                lineIn = true;
                lineInType = q.optInt("type", lineInType);
                return OK;
            case "linein disable":
                lineIn = false;
                return OK;
            case "bluetooth status":
                return obj("enabled", bluetooth).toString();
            case "bluetooth enable":
            case "bluetooth disable":
                bluetooth = action.equals("enable");
                btDiscoverable &= bluetooth;
                return OK;
            case "bluetooth getproperties":
                return obj("discoverable", btDiscoverable, "timeout", btTimeout).toString();
            case "bluetooth setproperties":
                if (!bluetooth) {
                    return err("bluetooth disabled");
                }
                btDiscoverable = q.optBoolean("discoverable", btDiscoverable);
                btTimeout = q.optBoolean("timeout", btTimeout);
                return OK;
            // ---- firmware ----
            case "otaupgrade seturl":
                if (otaStatus.matches("[1234]")) {
                    return err("update running");
                }
                if (q.optString("otaaddress", "").isEmpty()) {
                    return err("otaaddress missing");
                }
                otaStatus = "1";
                otaProgress = 0;
                String address = q.getString("otaaddress");
                long size = Long.parseLong(q.optString("filesize", "-1").trim());
                new Thread(() -> download(address, size)).start();
                return OK;
            case "otaupgrade querystatus":
                return obj("status", otaStatus, "downprogress", String.valueOf(otaProgress)).toString();
            // ---- music service accounts ----
            case "tidal info":
            case "qobuz info": {
                JSONObject a = accounts.get(x);
                return a == null ? "{}" : obj("credentials", obj("username", a.getString("username"), "audioquality", a.optInt("audioquality", 1))).toString();
            }
            case "tidal credentials":
            case "qobuz credentials":
                if (q.optString("username", "").isEmpty()) {
                    return err("username missing");
                }
                accounts.put(x, obj("username", q.getString("username"), "password", q.optString("password", ""), "audioquality", q.optInt("audioquality", 1)));
                return OK;
            // ---- multiroom ----
            case "songcast/sender status":
                return obj("enabled", senderEnabled, "groupname", groupName == null ? "" : groupName, "uuid", uuid).toString();
            case "songcast/sender enable":
                if (senderEnabled) {
                    return obj("returncode", "error", "reason", "Already running").toString();
                }
                senderEnabled = true;
                groupName = q.optString("groupname", groupName);
                return obj("returncode", "success", "uuid", uuid).toString();
            case "songcast/sender disable":
                if (!senderEnabled) {
                    return obj("returncode", "error", "reason", "Already DISABLED").toString();
                }
                senderEnabled = false;
                return OK;
            case "songcast/sender setgroupname":
                groupName = q.getString("groupname");
                return OK;
            case "songcast/receiver status":
                return linkedSender == null ? obj("state", 0).toString() : obj("state", receiverState(), "sender", linkedSender).toString();
            case "songcast/receiver link":
                if (q.optString("sender", "").isEmpty() || uuid.equals(q.optString("sender"))) {
                    return err("no sender");
                }
                linkedSender = q.getString("sender");
                return OK;
            case "songcast/receiver unlink":
                linkedSender = null;
                return OK;
            default:
        }
        // ---- lists and playback: radio.action, player.action, tidal.action, qobuz.action ----
        if (!svc.matches("radio|tidal|qobuz")) {
            return "Bad request";
        }
        switch (action) {
            case "getplaylist": {
                JSONObject l = lists.get(svc + "/" + q.getInt("listid"));
                return l == null ? "{}" : l.toString();
            }
            case "saveplaylist":
                lists.put(svc + "/" + q.getInt("listid"), q.getJSONObject("playlist"));
                return OK;
            case "rmplaylist":
                lists.remove(svc + "/" + q.getInt("listid"));
                if (Integer.valueOf(q.getInt("listid")).equals(favouriteList)) {
                    favouriteList = null;
                }
                return OK;
            case "setfavouriteplaylist":
                favouriteList = q.has("listid") ? q.getInt("listid") : null;
                return OK;
            case "getfavouriteplaylist":
                return favouriteList == null ? "{}" : obj("listid", favouriteList).toString();
            case "setfavouritestation":
                favouriteStation = q.optJSONObject("station");
                return OK;
            case "getfavouritestation":
                return favouriteStation == null ? "{}" : favouriteStation.toString();
            case "play":
                return play("radio", 0, new JSONArray().put(q.getJSONObject("station")), 0);
            case "playplaylist": {
                JSONObject l = lists.get(svc + "/" + q.getInt("listid"));
                if (l == null) {
                    return err("no such list");
                }
                JSONArray items = l.has("tracklist") ? l.getJSONArray("tracklist") : l.optJSONArray("stationlist");
                return play(svc, q.getInt("listid"), items, q.optInt("pos", 1) - 1);
            }
            case "playtrack": {
                JSONObject l = lists.get(svc + "/1");
                JSONArray items = l == null ? null : l.optJSONArray("tracklist");
                for (int i = 0; items != null && i < items.length(); i++) {
                    if (items.getJSONObject(i).optString("trackid").equals(q.optString("trackid"))) {
                        return play(svc, 1, items, i);
                    }
                }
                return play(svc, 1, new JSONArray().put(obj("trackid", q.optString("trackid"))), 0);
            }
            case "playpause":
                if (state == 2) {
                    elapsedBase = elapsed();
                    state = 3;
                } else if (state == 3) {
                    startedMs = System.currentTimeMillis();
                    state = 2;
                } else {
                    return queue.isEmpty() ? err("nothing to play") : startCurrent();
                }
                return OK;
            case "stop":
                stopPlayback();
                return OK;
            case "next":
            case "prev":
                if (queue.isEmpty()) {
                    return err("nothing to play");
                }
                pos = (pos + (action.equals("next") ? 1 : queue.size() - 1)) % queue.size();
                return startCurrent();
            case "query":
            case "status":
                return status().toString();
            default:
                return "Bad request";
        }
    }

    // ---- playback ----

    String play(String src, int list, JSONArray items, int index) throws JSONException {
        if (items == null || index < 0 || index >= items.length()) {
            return err("no such entry");
        }
        List<JSONObject> q = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            q.add(items.getJSONObject(i));
        }
        queue = q;
        source = src;
        listId = list;
        pos = index;
        return startCurrent();
    }

    /** Starts queue[pos]; a stream URL is really requested (one short read) and its failure reported. */
    String startCurrent() {
        JSONObject item = queue.get(pos);
        elapsedBase = 0;
        startedMs = System.currentTimeMillis();
        nowPlaying = item;
        String url = item.optString("url", "");
        if (!url.isEmpty()) {
            error = fetch(url);
            if (error != null) {
                state = 1;
                return err(error);
            }
        }
        error = null;
        state = 2;
        return OK;
    }

    /** null when the URL answered, else the reason. */
    static String fetch(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            int code = c.getResponseCode();
            if (code >= 400) {
                return "stream unavailable (HTTP " + code + ")";
            }
            c.getInputStream().read(new byte[512]);
            return null;
        } catch (IOException | ClassCastException | IllegalArgumentException e) {
            return "stream unavailable (" + e.getClass().getSimpleName() + ")";
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    void stopPlayback() {
        state = 1;
        error = null;
        elapsedBase = 0;
    }

    long elapsed() {
        return state == 2 ? elapsedBase + (System.currentTimeMillis() - startedMs) / 1000 : elapsedBase;
    }

    /** The query/status reply; a track past its length moves the queue on. */
    JSONObject status() throws JSONException {
        boolean tracks = !source.equals("radio");
        if (tracks && state == 2 && elapsed() >= TRACK_SECONDS) {
            if (pos + 1 < queue.size()) {
                pos++;
                startCurrent();
            } else {
                stopPlayback();
            }
        }
        JSONObject o = obj("state", state, "queuelength", queue.size());
        if (error != null) {
            return o.put("error", error);
        }
        if (queue.isEmpty()) {
            return o;
        }
        JSONObject item = queue.get(pos);
        JSONObject st = obj("source", source, "elapsedtime", elapsed());
        if (tracks) {
            st.put("track", obj("trackid", item.optString("trackid"), "totaltime", TRACK_SECONDS,
                    "meta", obj("title", item.optString("title", item.optString("trackid")), "artist", item.optString("artist", null))));
        } else {
            String n = item.optString("name", "Track");
            if (listId > 0) {
                st.put("listid", listId);
            }
            st.put("kbitrate", "128");
            st.put("station", obj("name", n, "url", item.optString("url"), "meta", obj("name", n, "now_playing", n)));
        }
        return o.put("status", st);
    }

    // ---- network and multiroom helpers ----

    JSONObject networkInfo() throws JSONException {
        boolean isAp = mode.equals("AP");
        JSONObject wlan = obj("mode", mode, "mac", mac, "ssid", isAp ? ap.getString("ssid") : ssid,
                "channel", String.valueOf(isAp ? ap.getInt("channel") : 6),
                "encryption", isAp ? (ap.getInt("encrypt") == 0 ? "none" : "psk2") : "psk2",
                "inet", new JSONArray().put(obj("ip", host)));
        if (!isAp) {
            wlan.put("stationinfo", obj("signal", signal, "channelwidth", 2, "bitrate", 144));
        }
        return obj("wlan", wlan);
    }

    int addNetwork(String s, String psk, boolean hidden) throws JSONException {
        int id = 0;
        for (JSONObject n : networks) {
            id = Math.max(id, n.getInt("id") + 1);
        }
        networks.add(obj("id", id, "ssid", s, "psk", psk, "hidden", hidden));
        return id;
    }

    String select(int id) throws JSONException {
        for (JSONObject n : networks) {
            if (n.getInt("id") == id) {
                currentNetwork = id;
                ssid = n.getString("ssid");
                mode = "station";
                return OK;
            }
        }
        return err("no such network");
    }

    String rename(String n) {
        if (n.trim().isEmpty() || n.getBytes(StandardCharsets.UTF_8).length > 50) {
            return err("invalid name");
        }
        name = n;
        new Thread(this::announce).start();
        return OK;
    }

    /** 0 idle, 2 linked to a running sender that plays, 1 linked to a running idle sender, 3 sender gone. */
    int receiverState() {
        for (DeviceStandIn d : all == null ? Collections.<DeviceStandIn>emptyList() : all) {
            if (d.uuid.equals(linkedSender) && d.isAlive() && d.senderEnabled) {
                return d.state == 2 ? 2 : 1;
            }
        }
        return 3;
    }

    // ---- firmware download ----

    void download(String address, long size) {
        long got = 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            long total = size > 0 ? size : Math.max(1, c.getContentLengthLong());
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[(int) Math.max(1024, Math.min(1 << 16, total / 10))];
                for (int r; (r = in.read(buf)) >= 0; ) {
                    got += r;
                    otaProgress = (int) Math.min(100, got * 100 / total);
                    Thread.sleep(150);
                }
            }
            phase("2", 1500);
            phase("4", 1500);
            if (size > 0 && got != size) {
                otaStatus = "5";
                return;
            }
            phase("3", 1500);
            Matcher v = Pattern.compile("(\\d+(\\.\\d+)+)[^/]*$").matcher(address);
            synchronized (this) {
                if (v.find()) {
                    firmware = v.group(1);
                }
                stopPlayback();
            }
            otaStatus = "6";
        } catch (IOException | ClassCastException | IllegalArgumentException e) {
            otaStatus = "5";
        } catch (InterruptedException e) {
            otaStatus = "5";
            Thread.currentThread().interrupt();
        }
    }

    void phase(String s, long ms) throws InterruptedException {
        otaStatus = s;
        Thread.sleep(ms);
    }

    // ---- small JSON helpers (only calls that Android's org.json and org.json:json share) ----

    static final String OK = "{\"returncode\":\"success\"}";

    static String err(String reason) {
        try {
            return obj("returncode", "error", "reason", reason).toString();
        } catch (JSONException e) {
            return "{\"returncode\":\"error\"}";
        }
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(100, v));
    }
}
