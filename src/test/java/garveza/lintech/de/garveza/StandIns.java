package garveza.lintech.de.garveza;

import java.util.List;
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
}
