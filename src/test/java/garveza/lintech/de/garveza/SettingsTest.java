/*
 * Checks Living Room's settings end to end. Each test starts the app, goes through toSettings,
 * acts on one screen, then polls the living device's fields or its request log until the app's
 * change has arrived. restore() runs after each test: it factory-resets the device and puts back
 * the firmware version saved in standIns(), because firmwareUpdate changes that version. The
 * helpers hasRequest, saved and checkBoxOf read the request log, the saved networks and a list
 * row's check box. The first two hold a lock while they iterate.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import garveza.lintech.de.garveza.settings.ApModusActivity;
import garveza.lintech.de.garveza.settings.DeviceInfoActivity;
import garveza.lintech.de.garveza.settings.ListWifi;
import garveza.lintech.de.garveza.settings.Settings;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.device.DeviceStandIn;

/** Settings of the "Living Room" device, reached from its radio page's menu as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shared by all tests and filled once in standIns().
     */
    private static DeviceStandIn living;
    /**
     * The firmware version at start, kept so restore() can undo firmwareUpdate's change to 5.3.0.
     */
    private static String firmware;

    @BeforeClass
    public static void standIns() {
        living = StandIns.startAll().get(0);
        // Read once before any test runs, so the value saved is the device's starting version.
        firmware = living.firmware;
    }

    @After
    public void restore() {
        living.factoryReset();
        // Set after factoryReset, so the next test sees the saved version.
        living.firmware = firmware;
    }

    /** Device list → Living Room → "Later" on the update dialog → menu Settings. */
    private static void toSettings(AppDriver d) throws Exception {
        d.openDevice("Living Room");
        assertTrue(d.waitForText("Later", 15000));
        d.click("Later");
        d.menu("Settings");
        // The wait is on the activity's type, so callers act only once Settings is in front.
        assertTrue(d.waitFor(() -> d.current() instanceof Settings, 5000));
    }

    private static boolean hasRequest(String prefix) {
        // Holds the list's lock while iterating, so the scan does not overlap with requests being
        // recorded.
        synchronized (living.requests) {
            // Matches by prefix: a recorded request counts if it starts with the given text, such
            // as the reboot configure command.
            for (String r : living.requests) if (r.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void restartRenameAndReset() throws Exception {
        AppDriver d = AppDriver.start();
        toSettings(d);
        d.scrollTo("Restart");
        d.click("Restart");
        d.click("Yes");
        // Restart must send the reboot request and then bring the app back to MainActivity.
        assertTrue(d.waitFor(() -> hasRequest("configure {\"action\":\"reboot\"}"), 5000));
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 6000));

        // Settings are opened again because the restart left the app on the main screen.
        toSettings(d);
        d.click("Change name");
        d.click("Bedroom");
        // The device must take the new name, and the screen must then show it.
        assertTrue(d.waitFor(() -> "Bedroom".equals(living.name), 5000));
        assertTrue(d.waitForText("Bedroom", 3000));

        d.scrollTo("Factory reset");
        d.click("Factory reset");
        d.click("Yes");
        // Factory reset must bring back the name Living Room in place of Bedroom.
        assertTrue(d.waitFor(() -> "Living Room".equals(living.name), 5000));
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 6000));
        // the device comes back under its first name
        d.openDevice("Living Room");
    }

    @Test
    public void deviceInformation() throws Exception {
        AppDriver d = AppDriver.start();
        toSettings(d);
        d.click("Device information");
        assertTrue(d.waitFor(() -> d.current() instanceof DeviceInfoActivity, 3000));
        // The MAC address is awaited first with a long timeout, and each of the other values then
        // gets 1 s.
        assertTrue(d.waitForText("00:17:91:00:00:0b", 5000));
        for (String shown : new String[]{"127.0.0.11", "HomeNet", "STA", "GarveZa Pro", "v21", "LT-200"}) {
            // The screen dump is the failure message, so a failure shows what was on screen
            // instead.
            assertTrue(shown + "\n" + d.screen(), d.waitForText(shown, 1000));
        }
    }

    @Test
    public void firmwareUpdate() throws Exception {
        AppDriver d = AppDriver.start();
        toSettings(d);
        d.click("Check for update");
        assertTrue(d.waitForText("Firmware update 5.3.0 is available.", 10000));
        d.click("Update");
        assertTrue(d.waitForText("Downloading the firmware update…", 5000));
        // Up to 40 s for the download and install, with the screen dump as the message if it never
        // finishes.
        assertTrue(d.screen(), d.waitForText("Update successful", 40000));
        // The device must report the new version; restore() puts the old one back afterwards.
        assertEquals("5.3.0", living.firmware);
        d.click("OK");
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 3000));
        assertTrue(d.waitForText("Living Room", 20000));
    }

    @Test
    public void ledBrightnessAndStatusTone() throws Exception {
        // Set before start, so the bars must show these values when the screen loads.
        living.brightness = 20;
        living.statusVolume = 30;
        AppDriver d = AppDriver.start();
        toSettings(d);
        SeekBar led = d.current().findViewById(R.id.ledseekBar), tone = d.current().findViewById(R.id.volumeseekBar);
        assertTrue(d.waitFor(() -> led.getProgress() == 20 && tone.getProgress() == 30, 5000));
        // Clicking each bar must move its progress, and the device must then hold exactly the
        // bars' new values, which rose above 30 and 40.
        d.click(led);
        d.click(tone);
        assertTrue(d.waitFor(() -> living.brightness == led.getProgress() && living.statusVolume == tone.getProgress(), 5000));
        assertTrue(led.getProgress() > 30 && tone.getProgress() > 40);
    }

    /** The row's check box beside the network name. */
    private static View checkBoxOf(AppDriver d, String ssid) {
        // The row is taken to be the text's parent view, and the check box is searched for only
        // among its direct children.
        ViewGroup row = (ViewGroup) AppDriver.findByText(d.top(), ssid).getParent();
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof CheckBox) return row.getChildAt(i);
        throw new AssertionError("no check box beside " + ssid);
    }

    private static JSONObject saved(String ssid) {
        // Locks the device object while its network list is scanned.
        synchronized (living) {
            // Matches on the ssid field; null means that network is not saved on the device.
            for (JSONObject n : living.networks) if (ssid.equals(n.optString("ssid"))) return n;
        }
        return null;
    }

    @Test
    public void wifiNetworks() throws Exception {
        AppDriver d = AppDriver.start();
        toSettings(d);
        d.click("Wi-Fi networks");
        assertTrue(d.waitFor(() -> d.current() instanceof ListWifi, 3000));
        assertTrue(d.waitForText("HomeNet", 5000));

        // add: the scan offers Office (WPA); Save stays away until a password is typed
        d.click("Add network");
        assertTrue(d.waitForText("Office", 5000));
        // Save must be absent until a password has been typed.
        assertNull(AppDriver.findByText(d.top(), "Save"));
        d.type("Password", "office-pass");
        d.click("Save");
        assertTrue(d.waitFor(() -> saved("Office") != null, 5000));
        // The typed password must be stored as the network's psk.
        assertEquals("office-pass", saved("Office").optString("psk"));
        assertTrue(d.waitForText("Office", 5000));

        // select Office: the device joins it by its id
        d.click(checkBoxOf(d, "Office"));
        d.click("Select");
        // Select must make the device join Office and return the app to MainActivity.
        assertTrue(d.waitFor(() -> "Office".equals(living.ssid), 5000));
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 3000));

        // remove the old one
        toSettings(d);
        d.click("Wi-Fi networks");
        assertTrue(d.waitForText("HomeNet", 5000));
        d.click(checkBoxOf(d, "HomeNet"));
        d.click("Delete");
        // Deleting HomeNet must remove it from the saved networks and from the list while the
        // device stays on Office.
        assertTrue(d.waitFor(() -> saved("HomeNet") == null, 5000));
        assertTrue(d.waitFor(() -> AppDriver.findByText(d.top(), "HomeNet") == null, 3000));
        assertEquals("Office", living.ssid);
    }

    @Test
    public void accessPoint() throws Exception {
        AppDriver d = AppDriver.start();
        toSettings(d);
        d.scrollTo("Access point");
        d.click("Access point");
        assertTrue(d.waitFor(() -> d.current() instanceof ApModusActivity, 3000));
        // The access point name expected before any change.
        assertTrue(d.waitForText("GarveZa_000b", 5000));
        d.click("Change");
        // Both the name dialog and the encryption dialog are filled through the field with the id
        // name passwordedittext.
        d.type("passwordedittext", "LivingAP");
        d.click("Save");
        d.click("Encryption");
        d.type("passwordedittext", "ap-secret-1");
        d.click("Save");
        d.click("Apply");
        // Apply must send the name, encryption flag 1 and the password, and the device's ap object
        // must then hold all three.
        assertTrue(d.waitForText("Encryption on", 5000));
        assertEquals("LivingAP", living.ap.optString("ssid"));
        assertEquals(1, living.ap.optInt("encrypt"));
        assertEquals("ap-secret-1", living.ap.optString("psk"));
        d.click("OK");
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 3000));
    }
}
