package garveza.lintech.de.garveza;

import java.lang.reflect.Method;
import java.util.List;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import stubs.device.DeviceStandIn;
import stubs.upnp.MediaServerStandIn;
import stubs.web.WebStandIns;

/** Starts every stand-in of stubs/ once per JVM: the devices, the internet services, the UPnP media server. */
public final class StandIns {
    private static List<DeviceStandIn> devices;

    public static synchronized List<DeviceStandIn> startAll() {
        if (devices == null) {
            try {
                WebStandIns.startAll();
                MediaServerStandIn.startAll();
                devices = DeviceStandIn.startAll();
            } catch (Exception e) {
                throw new IllegalStateException("stand-ins did not start", e);
            }
        }
        return devices;
    }

    /** Stops an extra device a test started and waits until the phone's DNS-SD cache has let it go. */
    public static void gone(DeviceStandIn d) throws Exception {
        d.stop();
        Method m = Class.forName("com.github.druk.rxdnssd.RxDnssdBindable").getDeclaredMethod("jmdns");
        m.setAccessible(true);
        JmDNS jmdns = (JmDNS) m.invoke(null);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            boolean seen = false;
            for (ServiceInfo i : jmdns.list("_dockset._tcp.local.", 100)) seen |= i.getName().equals(d.name);
            if (!seen) return;
        }
    }
}
