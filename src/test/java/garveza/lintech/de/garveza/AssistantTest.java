package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.device.DeviceStandIn;

/** The setup assistant with the access-point-mode device stand-in 127.0.0.13. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private static final String[] DEVICE_AP = {"GarveZa_00000d", "00:17:91:00:00:0d", "[ESS]"};
    private static final String[] HOME_NET = {"HomeNet", "a4:2b:b0:11:22:33", "[WPA2-PSK-CCMP][ESS]"};
    private static List<DeviceStandIn> devices;

    @BeforeClass
    public static void standIns() {
        devices = StandIns.startAll();
    }

    @After
    public void restore() throws Exception {
        devices.get(2).factoryReset();
        devices.get(2).stop();
        DeviceStandIn.startAll(); // the devices back on the air, the setup device under its first name
    }

    @Test
    public void addNewDevice() throws Exception {
        DeviceStandIn device = devices.get(2);
        AppDriver app = sendHomeNetwork("secret-home");
        assertTrue(app.waitFor(() -> "station".equals(device.mode), 10000));
        backOnHomeNet();
        assertTrue(app.screen(), app.waitForText("Setup complete", 60000));
        assertEquals("Bedroom", device.name);
        assertEquals("HomeNet", device.ssid);
    }

    @Test
    public void wrongPasswordLeavesDeviceOnItsAccessPoint() throws Exception {
        DeviceStandIn device = devices.get(2);
        AppDriver app = sendHomeNetwork("not-the-password");
        assertTrue(app.waitFor(() -> "selectnetwork".equals(device.lastRequest.optString("action")), 10000));
        backOnHomeNet();
        assertTrue(app.screen(), app.waitForText("Connection failed", 60000));
        assertEquals("AP", device.mode);
    }

    @Test
    public void wifiOnButJoinedToNoNetworkAsksForTheHomeNetwork() throws Exception {
        DeviceStandIn device = devices.get(2);
        AppDriver app = sendHomeNetwork("secret-home");
        assertTrue(app.waitFor(() -> "station".equals(device.mode), 10000));
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance()); // no BSSID
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(app.screen(), app.waitForText("Hint", 30000));
    }

    /** From the devices screen: join the device's access point, name the device, send it HomeNet with the password. */
    private static AppDriver sendHomeNetwork(String password) throws Exception {
        AppDriver.setScanResults(DEVICE_AP[0], DEVICE_AP[1], DEVICE_AP[2], HOME_NET[0], HOME_NET[1], HOME_NET[2]);
        AppDriver app = AppDriver.start();
        app.click("Add a new device");
        app.click("Continue");
        assertTrue(app.screen(), app.waitForText("GarveZa_00000d", 5000));
        app.click("GarveZa_00000d");
        app.click("Yes"); // the phone joins the device's own access point, where that device alone is on the air
        assertTrue(app.screen(), app.waitForText("GarveZa Setup", 30000)); // the name screen, from the device's info
        app.click("Bedroom");
        app.click("Continue");
        assertTrue(app.screen(), app.waitForText("HomeNet", 10000));
        app.click("HomeNet");
        app.type("Password", password);
        app.click("Save");
        return app;
    }

    /** The phone back on its home network; the device's access point is gone once the device joined that network. */
    private static void backOnHomeNet() {
        if (!"AP".equals(devices.get(2).mode)) {
            AppDriver.setScanResults(HOME_NET);
        }
        AppDriver.join(HOME_NET[0]);
    }
}
