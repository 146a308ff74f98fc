// A plain stand-in for the internet servers the app calls: the radio directory, station logo and stream hosts,
// two sign-in music services, the firmware update server. It listens on every loopback address in stubs/hosts
// (except localhost's), on 80 (http) and 443 (https, key store = javax.net.ssl.trustStore), and answers by Host name.
package stubs.web;

import fi.iki.elonen.NanoHTTPD;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStandIns extends NanoHTTPD {
    static final List<String> IMAGE_ONLY = Arrays.asList("cdn-profiles.tunein.com", "cdn-radiotime-logos.tunein.com",
            "wfarm4.dataknet.com", "resources.tidal.com");
    final boolean https;

    WebStandIns(String ip, int port) {
        super(ip, port);
        https = port == 443;
    }

    /** Starts every site once per JVM (a port another JVM holds already is left to that one). */
    public static synchronized void startAll() {
        if (System.getProperties().putIfAbsent("stubs.web.started", "yes") != null) return;
        String store = System.getProperty("javax.net.ssl.trustStore");
        try {
            javax.net.ssl.SSLServerSocketFactory tls = null;
            if (store != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(store)) { ks.load(in, "changeit".toCharArray()); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                tls = NanoHTTPD.makeSSLSocketFactory(ks, kmf);
            }
            for (String ip : new java.util.LinkedHashSet<>(hosts().values())) {
                if (ip.equals("127.0.0.1")) continue;
                for (int port : new int[]{80, 443}) {
                    if (port == 443 && tls == null) continue;
                    WebStandIns site = new WebStandIns(ip, port);
                    if (port == 443) site.makeSecure(tls, null);
                    try { site.start(); } catch (java.net.BindException e) { System.err.println("stand-in: " + ip + ":" + port + " " + e.getMessage()); }
                }
            }
        } catch (Exception e) {
            System.getProperties().remove("stubs.web.started");
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        Thread.currentThread().join();
    }

    /** stubs/hosts as name -> address. */
    public static Map<String, String> hosts() throws java.io.IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(hostsFile().toPath())) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) map.put(f[i], f[0]);
        }
        return map;
    }

    static File hostsFile() { return new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")); }

    /** A data file stubs/data/NAME.json, read afresh on each call. */
    public static JSONObject data(String name) {
        try {
            File f = new File(hostsFile().getAbsoluteFile().getParentFile(), "data/" + name + ".json");
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The test user of a sign-in service ("tidal" or "qobuz"): {user name, password}. */
    public static String[] testUser(String service) {
        JSONObject u = data(service).getJSONArray("users").getJSONObject(0);
        return new String[]{u.has("username") ? u.getString("username") : u.getString("login"), u.getString("password")};
    }

    @Override
    public Response serve(IHTTPSession s) {
        String host = s.getHeaders().getOrDefault("host", "").replaceAll(":\\d+$", "").toLowerCase();
        String uri = s.getUri();
        try {
            if (uri.matches("(?i).*\\.(png|jpe?g)$")) return image(uri);
            if (IMAGE_ONLY.contains(host)) return text(Response.Status.NOT_FOUND, "no such image");
            if (host.equals("opml.radiotime.com")) return RadioDirectory.serve(s);
            if (host.equals("api.tidal.com")) return SignInServices.tidal(s);
            if (host.equals("www.qobuz.com")) return SignInServices.qobuz(s);
            if (host.startsWith("dl.")) return firmware(s, (https ? "https://" : "http://") + host);
            return stream(host, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    static Response json(Response.IStatus status, JSONObject o) {
        return newFixedLengthResponse(status, "application/json;charset=utf-8", o.toString());
    }

    static Response text(Response.IStatus status, String t) { return newFixedLengthResponse(status, MIME_PLAINTEXT, t); }

    static Response bytes(String mime, byte[] b) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
    }

    /** A placeholder picture, coloured after its path, sized after "WxH" or "_N." in it (default 100, at most 640). */
    static Response image(String uri) throws java.io.IOException {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)|_(\\d+)\\.").matcher(uri);
        int w = 100, h = 100;
        if (m.find()) { w = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(3)); h = m.group(2) != null ? Integer.parseInt(m.group(2)) : w; }
        BufferedImage img = new BufferedImage(Math.min(w, 640), Math.min(h, 640), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(uri.hashCode() | 0x404040));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        boolean png = uri.toLowerCase().endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        return bytes(png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    /** A station stream: a .pls or .m3u names the .mp3 beside it; anything else is a short MP3 stream. */
    static Response stream(String host, String uri) {
        String mp3 = "http://" + host + uri.replaceAll("\\.(pls|m3u)$", ".mp3");
        if (uri.endsWith(".pls")) return newFixedLengthResponse(Response.Status.OK, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + mp3 + "\nLength1=-1\nVersion=2\n");
        if (uri.endsWith(".m3u")) return newFixedLengthResponse(Response.Status.OK, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + host + "\n" + mp3 + "\n");
        // Each stream is 12 silent frames, 5004 bytes in all, and then ends, unlike a live station
        // stream, which keeps sending audio while connected.
        return bytes("audio/mpeg", mp3(12));
    }

    /** N silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), 417 bytes each. */
    public static byte[] mp3(int frames) {
        byte[] b = new byte[417 * frames];
        for (int i = 0; i < b.length; i += 417) { b[i] = (byte) 0xFF; b[i + 1] = (byte) 0xFB; b[i + 2] = (byte) 0x90; b[i + 3] = (byte) 0xC0; }
        return b;
    }

    /** upgrate.php?model=&swver=&hwver=: the newest version above swver for the model; /files/MODEL-VERSION.bin: that file. */
    static Response firmware(IHTTPSession s, String base) {
        Map<String, String> p = s.getParms();
        String uri = s.getUri(), model = p.get("model"), cur = p.getOrDefault("swver", "");
        Matcher file = Pattern.compile("/files/(.+)-([^-]+)\\.bin").matcher(uri);
        if (file.matches()) { model = file.group(1); cur = file.group(2); }
        JSONArray versions = model == null ? null : data("firmware").optJSONArray(model);
        if (versions == null || !(file.matches() || uri.endsWith("/upgrate.php"))) return text(Response.Status.NOT_FOUND, "unknown model or path");
        JSONObject best = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            JSONArray hw = v.optJSONArray("hwver");
            if (file.matches() && v.getString("version").equals(cur)) best = v;
            else if (!file.matches() && (hw == null || hw.toString().contains("\"" + p.get("hwver") + "\""))
                    && newer(v.getString("version"), best == null ? cur : best.getString("version"))) best = v;
        }
        if (file.matches()) {
            if (best == null) return text(Response.Status.NOT_FOUND, "no such version");
            byte[] b = new byte[best.getInt("size")];
            byte[] head = ("FIRMWARE " + model + " " + cur + "\n").getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
            // The download is only its text header plus filler bytes up to the listed size, not a
            // real firmware image.
            for (int i = head.length; i < b.length; i++) b[i] = (byte) (i * 31 + model.hashCode());
            return bytes("application/octet-stream", b);
        }
        JSONObject r = new JSONObject().put("model", model).put("destversion", best == null ? cur : best.getString("version"))
                .put("downloadurl", best == null ? "" : base + "/files/" + model.replace(" ", "%20") + "-" + best.getString("version") + ".bin")
                .put("filesize", best == null ? "0" : String.valueOf(best.getInt("size")));
        return json(Response.Status.OK, r);
    }

    /** True when version a is above version b, comparing the numbers in them one by one. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) return u > v;
        }
        return false;
    }
}
