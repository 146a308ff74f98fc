// A plain stand-in for a UPnP media server on 127.0.0.31:8200: answers SSDP M-SEARCH on loopback multicast
// (239.255.255.250:1900, interface 127.0.0.1) and announces itself, serves its device description with a
// ContentDirectory service, answers ContentDirectory Browse with DIDL-Lite and serves the audio files. The folder tree
// comes from stubs/data/mediaserver.json; the small files are made at start in a new temporary folder.
package stubs.upnp;

import fi.iki.elonen.NanoHTTPD;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.web.WebStandIns;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServerStandIn extends NanoHTTPD {
    public static final String IP = "127.0.0.31";
    public static final int PORT = 8200;
    public static final String DEVICE = "urn:schemas-upnp-org:device:MediaServer:1", CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final List<File> NODES = new ArrayList<>();   // object id = index; "0" = the root folder
    static String name, udn;

    MediaServerStandIn() { super(IP, PORT); }

    public static synchronized void startAll() {
        if (System.getProperties().putIfAbsent("stubs.upnp.started", "yes") != null) return;
        try {
            JSONObject d = WebStandIns.data("mediaserver");
            name = d.getString("friendlyName");
            udn = "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
            File root = Files.createTempDirectory("stubs-media").toFile();
            JSONArray dirs = d.getJSONArray("folders"), files = d.getJSONArray("files");
            for (int i = 0; i < dirs.length(); i++) new File(root, dirs.getString(i)).mkdirs();
            for (int i = 0; i < files.length(); i++) {
                File f = new File(root, files.getString(i));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), f.getName().endsWith(".mp3") ? WebStandIns.mp3(8) : wav(f.getName()));
            }
            index(root);
            try {
                new MediaServerStandIn().start();
            } catch (java.net.BindException e) {
                System.err.println("stand-in: " + IP + ":" + PORT + " " + e.getMessage());   // another JVM serves it
                return;
            }
            Thread t = new Thread(MediaServerStandIn::ssdp, "ssdp stand-in");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            System.getProperties().remove("stubs.upnp.started");
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        Thread.currentThread().join();
    }

    /** The friendly name the server announces. */
    public static String friendlyName() { return WebStandIns.data("mediaserver").getString("friendlyName"); }

    static void index(File dir) {
        NODES.add(dir);
        File[] kids = children(dir);
        for (File k : kids) if (k.isDirectory()) index(k); else NODES.add(k);
    }

    static File[] children(File dir) {
        File[] kids = dir.listFiles();
        Arrays.sort(kids);
        return kids;
    }

    /** A quarter second of a tone (its pitch taken from the name), 8 kHz 16-bit mono PCM. */
    static byte[] wav(String seed) {
        int rate = 8000, n = 2000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        double f = 220 + Math.floorMod(seed.hashCode(), 660);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / rate)));
        return b.array();
    }

    static String base() { return "http://" + IP + ":" + PORT; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    @Override
    public Response serve(IHTTPSession s) {
        String uri = s.getUri();
        try {
            if (uri.equals("/description.xml")) return xml(description());
            if (uri.equals("/ContentDirectory.xml")) return xml(scpd());
            if (uri.equals("/ctl/ContentDirectory") && s.getMethod() == Method.POST) {
                Map<String, String> body = new HashMap<>();
                s.parseBody(body);
                return control(s.getHeaders().getOrDefault("soapaction", ""), body.getOrDefault("postData", ""));
            }
            Matcher m = Pattern.compile("/media/(\\d+)\\.\\w+").matcher(uri);
            if (m.matches() && Integer.parseInt(m.group(1)) < NODES.size() && NODES.get(Integer.parseInt(m.group(1))).isFile()) {
                File f = NODES.get(Integer.parseInt(m.group(1)));
                return newFixedLengthResponse(Response.Status.OK, mime(f), new FileInputStream(f), f.length());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    static Response xml(String x) { return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=\"utf-8\"", x); }

    static String mime(File f) { return f.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/wav"; }

    static String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + DEVICE + "</deviceType><friendlyName>" + esc(name) + "</friendlyName><manufacturer>Stand-in</manufacturer>"
                + "<modelName>Stand-in Media Server</modelName><modelNumber>1</modelNumber><UDN>" + udn + "</UDN><serviceList><service>"
                + "<serviceType>" + CDS + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/ContentDirectory.xml</SCPDURL><controlURL>/ctl/ContentDirectory</controlURL><eventSubURL>/evt/ContentDirectory</eventSubURL>"
                + "</service></serviceList></device></root>";
    }

    static String scpd() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList><action><name>Browse</name><argumentList>");
        String[] args = {"ObjectID in ObjectID", "BrowseFlag in BrowseFlag", "Filter in Filter", "StartingIndex in Index", "RequestedCount in Count",
                "SortCriteria in SortCriteria", "Result out Result", "NumberReturned out Count", "TotalMatches out Count", "UpdateID out UpdateID"};
        for (String a : args) {
            String[] f = a.split(" ");
            x.append("<argument><name>").append(f[0]).append("</name><direction>").append(f[1])
                    .append("</direction><relatedStateVariable>A_ARG_TYPE_").append(f[2]).append("</relatedStateVariable></argument>");
        }
        x.append("</argumentList></action></actionList><serviceStateTable>");
        for (String v : new String[]{"ObjectID string", "Result string", "BrowseFlag string", "Filter string", "SortCriteria string", "Index ui4", "Count ui4", "UpdateID ui4"}) {
            String[] f = v.split(" ");
            x.append("<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_").append(f[0]).append("</name><dataType>").append(f[1]).append("</dataType>")
                    .append(f[0].equals("BrowseFlag") ? "<allowedValueList><allowedValue>BrowseMetadata</allowedValue><allowedValue>BrowseDirectChildren</allowedValue></allowedValueList>" : "")
                    .append("</stateVariable>");
        }
        return x.append("</serviceStateTable></scpd>").toString();
    }

    static String arg(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    /** ContentDirectory Browse (BrowseDirectChildren or BrowseMetadata); anything else is a SOAP fault. */
    static Response control(String action, String body) {
        String id = arg(body, "ObjectID"), flag = arg(body, "BrowseFlag");
        int obj = id.matches("\\d+") ? Integer.parseInt(id) : -1;
        // Only Browse is handled. The other actions that ContentDirectory:1 requires,
        // GetSearchCapabilities, GetSortCapabilities and GetSystemUpdateID, get the 401 fault
        // here, and scpd lists Browse alone.
        if (!action.contains(CDS + "#Browse")) return fault(401, "Invalid Action");
        if (obj < 0 || obj >= NODES.size()) return fault(701, "No such object");
        boolean meta = flag.equals("BrowseMetadata");
        if (!meta && (!flag.equals("BrowseDirectChildren") || NODES.get(obj).isFile())) return fault(402, "Invalid Args");
        // The Filter and SortCriteria arguments are never read. Results always come in the sorted
        // file order from children, with every property, whatever the control point asks for.
        int start = arg(body, "StartingIndex").matches("\\d+") ? Integer.parseInt(arg(body, "StartingIndex")) : 0;
        int count = arg(body, "RequestedCount").matches("\\d+") ? Integer.parseInt(arg(body, "RequestedCount")) : 0;
        List<File> all = meta ? List.of(NODES.get(obj)) : Arrays.asList(children(NODES.get(obj)));
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int n = 0;
        for (int i = start; i < all.size() && (count == 0 || n < count); i++, n++) didl.append(didl(all.get(i)));
        didl.append("</DIDL-Lite>");
        // UpdateID is always 1, since the indexed tree never changes after startAll.
        return xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:BrowseResponse xmlns:u=\"" + CDS + "\"><Result>" + esc(didl.toString()) + "</Result><NumberReturned>" + n
                + "</NumberReturned><TotalMatches>" + all.size() + "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse></s:Body></s:Envelope>");
    }

    static String didl(File f) {
        int id = NODES.indexOf(f), parent = id == 0 ? -1 : NODES.indexOf(f.getParentFile());
        String head = " id=\"" + id + "\" parentID=\"" + parent + "\" restricted=\"1\"";
        if (f.isDirectory())
            return "<container" + head + " childCount=\"" + children(f).length + "\" searchable=\"0\"><dc:title>" + esc(f.getName())
                    + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
        String title = f.getName().replaceAll("\\.\\w+$", ""), ext = f.getName().replaceAll(".*\\.", "");
        return "<item" + head + "><dc:title>" + esc(title) + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<upnp:artist>" + esc(f.getParentFile().getName()) + "</upnp:artist><res protocolInfo=\"http-get:*:" + mime(f) + ":*\" size=\""
                + f.length() + "\">" + base() + "/media/" + id + "." + ext + "</res></item>";
    }

    static Response fault(int code, String text) {
        Response r = xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
        r.setStatus(Response.Status.INTERNAL_ERROR);
        return r;
    }

    /** SSDP: answers M-SEARCH for ssdp:all or one of its targets, and announces ssdp:alive at start and every 30 s. */
    static void ssdp() {
        String[] targets = {"upnp:rootdevice", udn, DEVICE, CDS};
        try (MulticastSocket m = new MulticastSocket(null); DatagramSocket out = new DatagramSocket(new InetSocketAddress(IP, 0))) {
            NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
            InetSocketAddress group = new InetSocketAddress("239.255.255.250", 1900);
            m.setReuseAddress(true);
            m.bind(new InetSocketAddress(1900));
            m.joinGroup(group, lo);
            m.setNetworkInterface(lo);
            m.setSoTimeout(5000);
            byte[] buf = new byte[4096];
            for (long next = 0; ; ) {
                if (System.currentTimeMillis() >= next) {
                    for (String t : targets) send(m, group, "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + t + "\r\nNTS: ssdp:alive\r\n" + common(t));
                    next = System.currentTimeMillis() + 30000;
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                // Replies to M-SEARCH go out as soon as the request arrives. The MX header's
                // random delay, which UPnP devices apply, is not honoured. The loop also never
                // sends ssdp:byebye, not even when the socket fails and the method returns.
                try { m.receive(p); } catch (SocketTimeoutException e) { continue; }
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(msg);
                if (!msg.startsWith("M-SEARCH") || !st.find()) continue;
                for (String t : targets)
                    if (st.group(1).equals("ssdp:all") || st.group(1).equals(t))
                        send(out, p.getSocketAddress(), "HTTP/1.1 200 OK\r\nST: " + t + "\r\nEXT:\r\n" + common(t));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    static String common(String t) {
        return "CACHE-CONTROL: max-age=1800\r\nLOCATION: " + base() + "/description.xml\r\nSERVER: Linux/1.0 UPnP/1.0 StandIn/1.0\r\nUSN: "
                + (t.equals(udn) ? udn : udn + "::" + t) + "\r\n\r\n";
    }

    static void send(DatagramSocket s, SocketAddress to, String msg) throws java.io.IOException {
        byte[] b = msg.getBytes(StandardCharsets.ISO_8859_1);
        s.send(new DatagramPacket(b, b.length, to));
    }
}
