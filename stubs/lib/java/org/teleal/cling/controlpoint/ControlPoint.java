// A plain stand-in for Cling's ControlPoint, written from the app's callers; it is not the library.
// search() sends an SSDP M-SEARCH to 239.255.255.250:1900 from the configuration's interface,
// reads the unicast answers for MX + 1 seconds, fetches each new LOCATION's device description
// and adds its root device, with the services of its serviceList, to the registry.
package org.teleal.cling.controlpoint;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unlike Cling, where ControlPoint is an interface implemented by ControlPointImpl, this stub is a
 * concrete class that only searches: it has none of Cling's execute calls for actions or event
 * subscriptions.
 */
public class ControlPoint {

    static final String SSDP_GROUP = "239.255.255.250";
    static final int SSDP_PORT = 1900;
    static final int MX = 3;

    private final UpnpServiceConfiguration configuration;
    private final Registry registry;
    private final Set<String> locations = ConcurrentHashMap.newKeySet();
    private final Set<MulticastSocket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    public ControlPoint(UpnpServiceConfiguration configuration, Registry registry) {
        this.configuration = configuration;
        this.registry = registry;
    }

    /** Returns at once; the search and the description requests run on their own threads. */
    public void search(final STAllHeader searchType) {
        Thread thread = new Thread(() -> runSearch(searchType.getString()), "ssdp-search");
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends running searches; devices described after this are not reported. */
    public void stop() {
        stopped = true;
        for (MulticastSocket socket : sockets) {
            socket.close();
        }
    }

    /**
     * This stub reads only the unicast answers to its own M-SEARCH. Cling also listens on the SSDP
     * multicast group for NOTIFY alive and byebye messages, so a device that only announces
     * itself, or that leaves, is never seen or removed here.
     */
    private void runSearch(String target) {
        InetAddress local = configuration.getSearchInterface();
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(local, 0))) {
            sockets.add(socket);
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(local));
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: " + target + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII);
            DatagramPacket packet = new DatagramPacket(request, request.length,
                    InetAddress.getByName(SSDP_GROUP), SSDP_PORT);
            // UDP may drop one; answers to both are told apart by LOCATION.
            socket.send(packet);
            socket.send(packet);
            long end = System.currentTimeMillis() + (MX + 1) * 1000L;
            byte[] buffer = new byte[4096];
            long left;
            while (!stopped && (left = end - System.currentTimeMillis()) > 0) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                final String location = location(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII));
                if (location != null && locations.add(location)) {
                    new Thread(() -> describe(location), "upnp-description").start();
                }
            }
        } catch (IOException e) {
            if (!stopped) {
                Log.e("ControlPoint", "SSDP search failed", e);
            }
        } finally {
            sockets.removeIf(MulticastSocket::isClosed);
        }
    }

    /** The LOCATION header of an "HTTP/1.1 200 OK" search answer, else null. */
    static String location(String answer) {
        if (!answer.startsWith("HTTP/1.1 200")) {
            return null;
        }
        for (String line : answer.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Cling also fetches each service's SCPD and reports discovery start and failure to the
     * registry's listeners. This stub reads only the root device's description, skips embedded
     * devices and only logs a failure.
     */
    private void describe(String location) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(location);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            Element root;
            try (InputStream in = conn.getInputStream()) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            String urlBase = text(root, "URLBase");
            URL base = urlBase != null ? new URL(urlBase) : url;
            Element device = child(root, "device");
            List<RemoteService> services = new ArrayList<RemoteService>();
            Element serviceList = child(device, "serviceList");
            for (Node n = serviceList != null ? serviceList.getFirstChild() : null; n != null; n = n.getNextSibling()) {
                if (n instanceof Element && name(n).equals("service")) {
                    // The control URL as a path on the device's host, however the description wrote it.
                    URL control = new URL(base, text((Element) n, "controlURL"));
                    services.add(new RemoteService(new ServiceType(text((Element) n, "serviceType")), URI.create(control.getFile())));
                }
            }
            registry.addDevice(new RemoteDevice(text(device, "UDN"), url, new DeviceType(text(device, "deviceType")),
                    new DeviceDetails(text(device, "friendlyName")), services.toArray(new RemoteService[0])));
        } catch (Exception e) {
            Log.e("ControlPoint", "No device description from " + location, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String name(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The first child element of that name, without a namespace prefix; null if none. */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name(n).equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child != null ? child.getTextContent().trim() : null;
    }
}
