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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceInfoImpl;

public class DeviceStandIn extends NanoHTTPD {

    public static final int PORT = 8989;
    static final int TRACK_SECONDS = 240;
    /** The networks this device sees around it when it scans. */
    static final String AIR = "[{\"ssid\":\"HomeNet\",\"signal\":-48,\"rsn\":\"CCMP\"},"
            + "{\"ssid\":\"Office\",\"signal\":-63,\"wpa\":\"TKIP\"},{\"ssid\":\"CafeOpen\",\"signal\":-77}]";
    /** The passwords of those networks (an open one has none). */
    static final JSONObject AIR_PSK = json("{\"HomeNet\":\"secret-home\",\"Office\":\"office-pass\"}");
    /** Lists of the new-API device: stations of the radio directory stand-in's data (stubs/data/radio.json). */
    static final String SEED_LISTS = "{\"radio/1\":{\"description\":\"Favourites\",\"stationlist\":["
            + station("Rock Garden 101", "s20003", "rockgarden") + "," + station("Harbour Radio Hamburg", "s20008", "harbour") + "]},"
            + "\"radio/2\":{\"description\":\"News\",\"stationlist\":[" + station("City News 24", "s20004", "citynews") + "]}}";

    private static List<DeviceStandIn> all;
    private static boolean foreign;

    public final String host, model, api, hardware, uuid, mac;
    final String seedName, seedMode, seedLists;
    final int signal;
    JmDNS jmdns;
    final Object mdnsLock = new Object();

    // ---- state: read by tests, changed under this object's lock ----
    public volatile String name, firmware, mode, ssid, groupName, linkedSender, eqName, source, error;
    public volatile int volume, statusVolume, brightness, channel, lineInType, state, listId, pos;
    public volatile boolean senderEnabled, btDiscoverable, btTimeout;
    public volatile int[] eq;
    /** "airplay", "spotify", "upnp", "linein", "bluetooth": switched on or off. */
    public final Map<String, Boolean> services = new ConcurrentHashMap<>();
    /** Stored play lists by "<service>/<listid>": "radio/1".."radio/4", "radio/100" (Local), "radio/10".. (UPnP), "tidal/1", "qobuz/1". */
    public final Map<String, JSONObject> lists = new ConcurrentHashMap<>();
    /** Music service accounts by "tidal"/"qobuz": username, password, audioquality. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Saved Wi-Fi networks: id, ssid, psk, hidden. */
    public final List<JSONObject> networks = new ArrayList<>();
    public volatile JSONObject ap, favouriteStation, nowPlaying;
    public volatile Integer favouriteList, currentNetwork;
    public volatile List<JSONObject> queue = new ArrayList<>();
    public volatile String otaStatus = "-1";
    public volatile int otaProgress;
    /** Every request received as "<x> <body>" (x as in x.action), oldest first; the last one parsed. */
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
        this.firmware = firmware;
        this.signal = signal;
        this.seedName = name;
        this.seedMode = mode;
        this.seedLists = seedLists;
        this.uuid = UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString();
        this.mac = String.format("00:17:91:00:00:%02x", Integer.parseInt(host.substring(host.lastIndexOf('.') + 1)));
        factoryReset();
    }

    /** Starts the four devices once per JVM (again after stop()) and returns them, announced. */
    public static synchronized List<DeviceStandIn> startAll() throws IOException {
        if (all == null) {
            // A second class loader (another Robolectric sandbox) finds the ports taken: it gets
            // devices that are not running, and a word on stderr.
            foreign = System.getProperties().putIfAbsent("stubs.device.started", "yes") != null;
            all = Arrays.asList(
                    new DeviceStandIn("127.0.0.11", "Living Room", "GarveZa Pro", "v21", "LT-200", "5.2.1", "station", -52, SEED_LISTS),
                    new DeviceStandIn("127.0.0.12", "Kitchen", "GarveZa", "v15", "HB-100", "4.4.3", "station", -61, "{}"),
                    new DeviceStandIn("127.0.0.13", "GarveZa Setup", "GarveZa plus", "v18", "GZ-110", "5.0.4", "AP", -70, "{}"),
                    new DeviceStandIn("127.0.0.16", "Study", "HBM10", "v21", "HB-100", "4.4.3", "station", -55, "{\"radio/1\":"
                            + "{\"description\":\"Desk\",\"stationlist\":[" + station("Study Beats", "s20003", "rockgarden") + "]}}"));
        }
        if (foreign) {
            System.err.println("device stand-ins run in another class loader of this JVM; these copies are not started");
            return all;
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
            System.out.println("device stand-in " + d.host + ":" + PORT + " " + d.name + ", " + d.model + ", " + d.api + ", " + d.mode);
        }
        Thread.currentThread().join();
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (mdnsLock) {
            try {
                if (jmdns != null) {
                    jmdns.close();
                }
            } catch (IOException ignored) {
            }
            jmdns = null;
        }
    }

    /** (Re)registers the service under the current name; a rename goes out as a new announcement. */
    public void announce() {
        synchronized (mdnsLock) {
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
                    try {
                        socket.joinGroup(new InetSocketAddress(InetAddress.getByName("224.0.0.251"), 5353), lo);
                    } catch (IOException alreadyJoined) {
                        // where lo is the only multicast interface (a network namespace), JmDNS has joined there already
                    }
                }
                jmdns.unregisterAllServices();
                Map<String, String> txt = new HashMap<>();
                txt.put("model", model);
                if (api != null) {
                    txt.put("api", api); // an older device announces no api
                }
                ServiceInfoImpl info = (ServiceInfoImpl) ServiceInfo.create("_dockset._tcp.local.", name, PORT, 0, 0, txt);
                jmdns.registerService(info);
                // Probing and announcing take a few seconds; a browse before their end may miss it.
                for (long end = System.currentTimeMillis() + 10000; !info.isAnnounced() && System.currentTimeMillis() < end; ) {
                    Thread.sleep(100);
                }
            } catch (IOException | ReflectiveOperationException | InterruptedException e) {
                System.err.println("device stand-in " + host + ": mDNS failed: " + e);
            }
        }
    }

    /** Back to the state the device started with (its own factory reset; the firmware stays), announced under its first name. */
    public synchronized void factoryReset() {
        if (!seedName.equals(name)) {
            name = seedName;
            new Thread(this::announce).start(); // back under its first name
        }
        mode = seedMode;
        volume = 30;
        statusVolume = 50;
        brightness = 80;
        channel = lineInType = 0;
        eqName = "Default";
        eq = new int[]{62, 62, 62, 62, 62, 62, 62, 62, 62, 62};
        for (String s : new String[]{"airplay", "spotify", "upnp", "linein", "bluetooth"}) {
            services.put(s, !s.matches("linein|bluetooth"));
        }
        senderEnabled = btDiscoverable = btTimeout = false;
        groupName = linkedSender = null;
        favouriteList = null;
        favouriteStation = null;
        lists.clear();
        accounts.clear();
        JSONObject seeds = json(seedLists);
        for (Iterator<String> k = seeds.keys(); k.hasNext(); ) {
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
        queue = new ArrayList<>();
        source = "radio";
        nowPlaying = null;
        stopPlayback();
    }

    public boolean playing() {
        return state == 2;
    }

    /** The stored radio list listid (1..4 are the device's lists), or null. */
    public JSONObject radioList(int listid) {
        return lists.get("radio/" + listid);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Matcher m = Pattern.compile("^/api/[^/]+/(.+)\\.action$").matcher(session.getUri());
        String body = "";
        try {
            String len = session.getHeaders().get("content-length");
            byte[] buf = new byte[len == null ? 0 : Integer.parseInt(len.trim())];
            InputStream in = session.getInputStream();
            for (int n = 0, r; n < buf.length && (r = in.read(buf, n, buf.length - n)) >= 0; n += r) {
            }
            body = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException | NumberFormatException ignored) {
        }
        Object reply = "Bad request";
        if (m.matches() && session.getMethod() == Method.POST) {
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

    /** The reply to action on x.action: a JSONObject, a JSONArray or a string. */
    synchronized Object handle(String x, String action, JSONObject q) throws JSONException {
        if (x.matches("airplay|spotify|upnp|linein|bluetooth") && action.matches("status|enable|disable")) {
            if (action.equals("status")) {
                return obj("enabled", services.get(x), "type", x.equals("linein") ? lineInType : null);
            }
            services.put(x, action.equals("enable"));
            lineInType = x.equals("linein") ? q.optInt("type", lineInType) : lineInType;
            btDiscoverable &= services.get("bluetooth");
            return OK;
        }
        switch (x + " " + action) {
            // ---- device, network, configuration ----
            case "device info":
                return obj("devicename", name, "firmware", firmware, "hardware", hardware, "model", model);
            case "device setdevicename":
                return rename(q.optString("devicename", ""));
            case "device factoryreset":
                factoryReset();
                return OK;
            case "configure reboot":
                stopPlayback();
                return OK;
            case "network info":
                return networkInfo();
            case "network getapmode":
                return obj("ssid", ap.getString("ssid"), "channel", ap.getInt("channel"), "encrypt", ap.getInt("encrypt"));
            case "network setapmode":
                if (q.optString("ssid", "").isEmpty()) {
                    return err("ssid missing");
                }
                ap = obj("ssid", q.getString("ssid"), "encrypt", q.optInt("encrypt", ap.getInt("encrypt")),
                        "psk", q.optString("psk", null), "channel", q.optInt("channel", ap.getInt("channel")));
                return OK;
            case "configure query":
                return obj("networkinfo", obj("wifimode", mode.equals("AP") ? "ap" : "client", "clientinfo", obj("wifissid", ssid)),
                        "deviceinfo", obj("devicename", name, "softwarever", firmware, "hardwarever", hardware));
            case "configure setconfig": {
                JSONObject client = q.getJSONObject("networkinfo").getJSONObject("clientinfo");
                String dev = q.getJSONObject("deviceinfo").optString("devicename", "");
                if (!dev.isEmpty()) {
                    rename(dev);
                }
                return select(addNetwork(client.getString("wifissid"), client.optString("wifipwd", null), false));
            }
            case "configure wifiscan": {
                JSONArray air = new JSONArray(AIR), out = new JSONArray();
                for (int i = 0; i < air.length(); i++) {
                    JSONObject n = air.getJSONObject(i);
                    out.put(obj("ssid", n.getString("ssid"), "encrypt_type", n.has("rsn") ? "WPA2PSK" : n.has("wpa") ? "WPAPSK" : "NONE"));
                }
                return obj("aplist", out);
            }
            case "wifi scan":
                return AIR;
            case "wifi listnetworks": {
                JSONArray out = new JSONArray();
                for (JSONObject n : networks) {
                    boolean current = n.getInt("id") == (currentNetwork == null ? -1 : currentNetwork) && mode.equals("station");
                    out.put(obj("ssid", n.getString("ssid"), "id", String.valueOf(n.getInt("id")), "flags", current ? "2" : "1"));
                }
                return out;
            }
            case "wifi addnetwork":
                if (q.optString("ssid", "").isEmpty()) {
                    return err("ssid missing");
                }
                return obj("returncode", "success", "id", addNetwork(q.getString("ssid"), q.optString("psk", null), q.optBoolean("hidden", false)));
            case "wifi selectnetwork":
                return select(q.getInt("id"));
            case "wifi removenetwork": {
                int id = q.getInt("id");
                if (!networks.removeIf(n -> n.optInt("id") == id)) {
                    return err("no such network");
                }
                if (Integer.valueOf(id).equals(currentNetwork)) {
                    // Without its network the device falls back to its own access point.
                    currentNetwork = null;
                    ssid = null;
                    mode = "AP";
                }
                return OK;
            }
            // ---- sound, LEDs, Bluetooth properties ----
            case "sound getmastervol":
                return obj("volume", volume);
            case "sound setmastervol":
                volume = clamp(q.getInt("volume"));
                return OK;
            case "sound getstatusvol":
                return obj("volume", statusVolume);
            case "sound setstatusvol":
                statusVolume = clamp(q.getInt("volume"));
                return OK;
            case "sound getequalizer":
                return obj("name", eqName, "settings", new JSONArray(Arrays.toString(eq)));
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
                return obj("channel", channel);
            case "sound setchannel":
                if (q.getInt("channel") < 0 || q.getInt("channel") > 3) {
                    return err("channel out of range");
                }
                channel = q.getInt("channel");
                return OK;
            case "leds get":
                return obj("brightness", brightness);
            case "leds set":
                brightness = clamp(q.getInt("brightness"));
                return OK;
            case "bluetooth getproperties":
                return obj("discoverable", btDiscoverable, "timeout", btTimeout);
            case "bluetooth setproperties":
                if (q.optBoolean("discoverable") && !services.get("bluetooth")) {
                    return err("bluetooth disabled");
                }
                btDiscoverable = q.optBoolean("discoverable", btDiscoverable);
                btTimeout = q.optBoolean("timeout", btTimeout);
                return OK;
            // ---- firmware ----
            case "otaupgrade seturl": {
                if (otaStatus.matches("[1234]")) {
                    return err("update running");
                }
                String address = q.optString("otaaddress", "");
                long size = Long.parseLong(q.optString("filesize", "-1").trim());
                if (address.isEmpty()) {
                    return err("otaaddress missing");
                }
                otaStatus = "1";
                otaProgress = 0;
                new Thread(() -> download(address, size)).start();
                return OK;
            }
            case "otaupgrade querystatus":
                return obj("status", otaStatus, "downprogress", String.valueOf(otaProgress));
            // ---- music service accounts ----
            case "tidal info":
            case "qobuz info": {
                JSONObject a = accounts.get(x);
                return a == null ? "{}" : obj("credentials", obj("username", a.getString("username"), "audioquality", a.optInt("audioquality", 1)));
            }
            case "tidal credentials":
            case "qobuz credentials":
                if (q.optString("username", "").isEmpty()) {
                    return err("username missing");
                }
                accounts.put(x, obj("username", q.getString("username"), "password", q.optString("password", ""), "audioquality", q.optInt("audioquality", 1)));
                return OK;
            // ---- multiroom (keys in /work/notes/protocol.md) ----
            case "songcast/sender status":
                return obj("enabled", senderEnabled, "groupname", groupName == null ? "" : groupName, "uuid", uuid);
            case "songcast/sender enable":
                if (senderEnabled) {
                    return obj("returncode", "error", "reason", "Already running");
                }
                senderEnabled = true;
                groupName = q.optString("groupname", groupName);
                return obj("returncode", "success", "uuid", uuid);
            case "songcast/sender disable":
                if (!senderEnabled) {
                    return obj("returncode", "error", "reason", "Already DISABLED");
                }
                senderEnabled = false;
                return OK;
            case "songcast/sender setgroupname":
                groupName = q.getString("groupname");
                return OK;
            case "songcast/receiver status":
                return linkedSender == null ? obj("state", 0) : obj("state", receiverState(), "sender", linkedSender);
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
        String svc = x.equals("player") ? "radio" : x;
        if (!svc.matches("radio|tidal|qobuz")) {
            return "Bad request";
        }
        switch (action) {
            case "getplaylist": {
                JSONObject l = lists.get(svc + "/" + q.getInt("listid"));
                return l == null ? "{}" : l;
            }
            case "saveplaylist":
                lists.put(svc + "/" + q.getInt("listid"), q.getJSONObject("playlist"));
                return OK;
            case "rmplaylist":
                lists.remove(svc + "/" + q.getInt("listid"));
                favouriteList = Integer.valueOf(q.getInt("listid")).equals(favouriteList) ? null : favouriteList;
                return OK;
            case "setfavouriteplaylist":
                favouriteList = q.has("listid") ? q.getInt("listid") : null;
                return OK;
            case "getfavouriteplaylist":
                return favouriteList == null ? "{}" : obj("listid", favouriteList);
            case "setfavouritestation":
                favouriteStation = q.optJSONObject("station");
                return OK;
            case "getfavouritestation":
                return favouriteStation == null ? "{}" : favouriteStation;
            case "play":
                return play("radio", 0, new JSONArray().put(q.getJSONObject("station")), 0);
            case "playplaylist": {
                JSONObject l = lists.get(svc + "/" + q.getInt("listid"));
                if (l == null) {
                    return err("no such list");
                }
                return play(svc, q.getInt("listid"), l.has("tracklist") ? l.getJSONArray("tracklist") : l.optJSONArray("stationlist"), q.optInt("pos", 1) - 1);
            }
            case "playtrack": {
                if (svc.equals("radio")) {
                    return "Bad request";
                }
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
                return status();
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

    /** Starts queue[pos]; a stream URL is really requested (one short read), and its failure reported. */
    String startCurrent() {
        nowPlaying = queue.get(pos);
        elapsedBase = 0;
        startedMs = System.currentTimeMillis();
        String url = nowPlaying.optString("url", "");
        error = url.isEmpty() ? null : fetch(url);
        state = error == null ? 2 : 1;
        return error == null ? OK : err(error);
    }

    /** null when the URL answered, else the reason. */
    static String fetch(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() >= 400) {
                return "stream unavailable (HTTP " + c.getResponseCode() + ")";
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
        elapsedBase = 0;
        error = null;
    }

    long elapsed() {
        return state == 2 ? elapsedBase + (System.currentTimeMillis() - startedMs) / 1000 : elapsedBase;
    }

    /** The query/status reply; a track past its length moves the queue on first. */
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
        if (error != null || queue.isEmpty()) {
            return o.put("error", error);
        }
        JSONObject item = queue.get(pos), st = obj("source", source, "elapsedtime", elapsed());
        if (tracks) {
            return o.put("status", st.put("track", obj("trackid", item.optString("trackid"), "totaltime", TRACK_SECONDS,
                    "meta", obj("title", item.optString("title", item.optString("trackid")), "artist", item.optString("artist", null)))));
        }
        String n = item.optString("name", "Track");
        st.put("listid", listId > 0 ? listId : null).put("kbitrate", "128");
        return o.put("status", st.put("station", obj("name", n, "url", item.optString("url"), "meta", obj("name", n, "now_playing", n))));
    }

    // ---- network, naming, multiroom ----

    JSONObject networkInfo() throws JSONException {
        boolean isAp = mode.equals("AP");
        JSONObject wlan = obj("mode", mode, "mac", mac, "ssid", isAp ? ap.getString("ssid") : ssid,
                "channel", String.valueOf(isAp ? ap.getInt("channel") : 6),
                "encryption", isAp && ap.getInt("encrypt") == 0 ? "none" : "psk2", "inet", new JSONArray().put(obj("ip", host)));
        return obj("wlan", isAp ? wlan : wlan.put("stationinfo", obj("signal", signal, "channelwidth", 2, "bitrate", 144)));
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
                if (mode.equals("AP") && !n.optString("psk", "").equals(AIR_PSK.optString(n.getString("ssid"), ""))) {
                    return OK; // it cannot log in there, so it stays on its own access point
                }
                if (mode.equals("AP")) {
                    new Thread(this::announce).start(); // now on the network, under its (new) name
                }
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
        if (!mode.equals("AP")) {
            new Thread(this::announce).start(); // on its own access point the new name goes out on joining a network
        }
        return OK;
    }

    /** 1 linked to a running idle sender, 2 to one that plays, 3 its sender is gone or disabled. */
    int receiverState() {
        for (DeviceStandIn d : all == null ? Collections.<DeviceStandIn>emptyList() : all) {
            if (d.uuid.equals(linkedSender) && d.isAlive() && d.senderEnabled) {
                return d.state == 2 ? 2 : 1;
            }
        }
        return 3;
    }

    // ---- firmware: download with progress, then finished (2), checksum (4), updating (3), done (6) or failed (5) ----

    void download(String address, long size) {
        long got = 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            long total = size > 0 ? size : Math.max(1, c.getContentLengthLong());
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[(int) Math.max(1, Math.min(1 << 20, total / 10))];
                for (int r; (r = in.read(buf)) >= 0; Thread.sleep(300)) {
                    got += r;
                    otaProgress = (int) Math.min(100, got * 100 / total);
                }
            }
            phase("2");
            phase("4");
            if (size > 0 && got != size) {
                otaStatus = "5";
                return;
            }
            phase("3");
            Matcher v = Pattern.compile("(\\d+(\\.\\d+)+)[^/]*$").matcher(address);
            synchronized (this) {
                firmware = v.find() ? v.group(1) : firmware;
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

    void phase(String s) throws InterruptedException {
        otaStatus = s;
        Thread.sleep(1500);
    }

    // ---- JSON helpers (only calls that Android's org.json and org.json:json share) ----

    static final String OK = "{\"returncode\":\"success\"}";

    static String station(String name, String id, String stream) {
        return "{\"name\":\"" + name + "\",\"url\":\"http://stream.radio.example/" + stream + ".mp3\",\"image\":"
                + "\"http://cdn-radiotime-logos.tunein.com/" + id + "q.png\",\"id\":\"" + id + "\"}";
    }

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
