/*
 * Robolectric tests that start the app against the devices from StandIns.startAll, change the
 * DeviceStandIn fields those devices answer with, and check what the device list shows and which
 * screen each action opens. The fields living, kitchen and setup are shared by all tests.
 * groupOnDevices or a test changes them beforehand, and restore puts sender, group, link, volume,
 * firmware and Wi-Fi back after every test, so test order does not matter. Each test goes through
 * started, which closes leftover dialogs and waits for the expected rows. It then finds views by
 * their visible text with see, inRow and icon.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.assistant.AssistantActivity;
import garveza.lintech.de.garveza.info.Impressum;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.settings.Settings;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.DeviceStandIn;

/** The device list (MainActivity), driven from the app's start against the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DevicesScreenTest {
    /**
     * Taken by index from StandIns.startAll; the tests treat them as the rows Living Room, Kitchen
     * and GarveZa Setup.
     */
    private static DeviceStandIn living, kitchen, setup;
    /**
     * Kitchen's firmware as first read, so restore can undo j8, which updates the device to 4.5.0.
     */
    private static String kitchenFirmware;

    @BeforeClass
    public static void standIns() {
        // The three assignments below need startAll to return at least three devices in this
        // order.
        List<DeviceStandIn> all = StandIns.startAll();
        living = all.get(0);
        kitchen = all.get(1);
        setup = all.get(2);
        kitchenFirmware = kitchen.firmware;
    }

    @After
    public void restore() {
        // Every test starts with no group, no link and volume 30 on each device; j1 reads 30 for
        // Living Room and 20 for setup only because groupOnDevices changed it.
        for (DeviceStandIn d : new DeviceStandIn[]{living, kitchen, setup}) {
            d.senderEnabled = false;
            d.groupName = null;
            d.linkedSender = null;
            d.volume = 30;
        }
        kitchen.firmware = kitchenFirmware;
        // j10 turns Wi-Fi off; if it stops early, the next test would otherwise start without
        // Wi-Fi.
        AppDriver.setWifi(true);
    }

    /** The app at its start, once the list shows these rows (every device by default). */
    private static AppDriver started(String... rows) throws Exception {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss(); // left open by an app started before in this test
        AppDriver app = AppDriver.start();
        // With no arguments it waits for all three default rows, each for up to 20 seconds;
        // grouped tests pass "Upstairs" because the group members show only after its group button
        // is tapped.
        for (String row : rows.length > 0 ? rows : new String[]{"Living Room", "Kitchen", "GarveZa Setup"}) see(app, row, 20000);
        return app;
    }

    /** Waits for text on the top window; fails with the screen. */
    private static void see(AppDriver app, String text, long ms) throws Exception {
        // The failure message carries the whole screen dump, so a missing text shows what was
        // displayed instead.
        assertTrue(text + " not on\n" + app.screen(), app.waitForText(text, ms));
    }

    /** The view with the id in the list row (or dialog line) that shows text. */
    private static View inRow(AppDriver app, String text, int id) {
        // Starts at the view that shows the text and climbs its parents until one contains the id,
        // so an id repeated in every row resolves to the one in the same row as the text.
        View v = AppDriver.findByText(app.top(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    private static int icon(AppDriver app, String text, int id) {
        // Returns the drawable resource id the ImageView was created from, read through
        // Robolectric's shadow, so it can be compared with R.drawable values.
        return shadowOf(((ImageView) inRow(app, text, id)).getDrawable()).getCreatedFromResId();
    }

    /** Living Room sends to the group "Upstairs", GarveZa Setup (volume 20) receives. */
    private static void groupOnDevices() {
        // Sets both sides of the group directly on the devices: living sends under "Upstairs" and
        // setup links to living's uuid, so the next scan finds a group without going through the
        // app's dialog.
        living.groupName = "Upstairs";
        living.senderEnabled = true;
        setup.linkedSender = living.uuid;
        setup.volume = 20;
    }

    /** Stops a device the test announced, and waits until the phone's DNS-SD cache (which a later browse reads) has let it go. */
    private static boolean asked(DeviceStandIn d, String request) {
        // Locks requests while reading it, since the device adds to that list while the app talks
        // to it. Spaces are removed before the prefix test, so a stored configure {"action":
        // "query"} matches configure{"action":"query"}; every request since the device started
        // counts.
        synchronized (d.requests) {
            for (String r : d.requests) if (r.replace(" ", "").startsWith(request)) return true;
        }
        return false;
    }

    @Test
    public void j1ListsDevicesWithSignalGroupsAndVolumes() throws Exception {
        AppDriver app = started();
        // Before any group exists, Living Room's signal icon is the "good" drawable.
        assertEquals(R.drawable.good, icon(app, "Living Room", R.id.signalimagenew));
        groupOnDevices();
        // Refresh rescans, so the group fields set just before are read and the group row appears
        // as Upstairs.
        app.menu("Refresh");
        see(app, "Upstairs", 20000);
        // The screen must show both labels at once: one on a row in the group and one on a device
        // without multiroom.
        assertTrue(app.screen().contains("Multiroom group"));
        assertTrue(app.screen().contains("Multiroom not supported"));
        app.click(inRow(app, "Upstairs", R.id.groupbtn));
        see(app, "GarveZa Setup", 5000);
        // Volumes are read from each device: 20 for setup, set by groupOnDevices, and 30 for
        // living, set by restore.
        assertEquals(20, ((SeekBar) inRow(app, "GarveZa Setup", R.id.childvol)).getProgress());
        assertEquals(30, ((SeekBar) inRow(app, "Living Room", R.id.childvol)).getProgress());
        assertEquals(R.drawable.good, icon(app, "Living Room", R.id.strengthchildimage));

        // Unlike the devices from startAll, this one is built here with null as its fourth
        // argument, where j7 passes "v18", and the app answers it with a not-supported dialog.
        DeviceStandIn noApi = new DeviceStandIn("127.0.0.14", "Attic", "GarveZa", null, "HB-100", "4.4.3", "station", -60, "{}");
        noApi.announce();
        try {
            app.menu("Refresh");
            see(app, "Attic", 20000);
            assertTrue(app.screen().contains("is not supported by this app"));
            app.click("Cancel");
        } finally {
            // Runs even when an assertion fails, so the Attic device is withdrawn before later
            // tests scan.
            StandIns.gone(noApi);
        }
    }

    @Test
    public void j2OpensDevicesByTheirMode() throws Exception {
        // Every mode needs a fresh app, because each click leaves MainActivity; started opens a
        // new app and waits for the full list again.
        AppDriver app = started();
        app.click("GarveZa Setup");
        see(app, "Set up the device (assistant)", 10000);
        app.click("Set up the device (assistant)");
        assertTrue(app.waitFor(() -> app.current() instanceof AssistantActivity, 5000));

        // The same GarveZa Setup row opens a dialog that offers both the assistant and the
        // settings.
        AppDriver app2 = started();
        app2.click("GarveZa Setup");
        see(app2, "Open the device settings", 10000);
        app2.click("Open the device settings");
        assertTrue(app2.waitFor(() -> app2.current() instanceof Settings, 5000));

        AppDriver app3 = started();
        app3.click("Kitchen");
        see(app3, "Firmware update", 10000);
        // Tapping Kitchen sends a configure query to the device before the firmware update is
        // offered; asked searches Kitchen's request history for it.
        assertTrue(asked(kitchen, "configure{\"action\":\"query\"}"));
        app3.click("cancel");

        AppDriver app4 = started();
        app4.click("Living Room");
        // Living Room opens the radio page directly, with no dialog.
        assertTrue(app4.waitFor(() -> app4.current() instanceof RadioMainPage, 10000));
    }

    @Test
    public void j3CreatesChangesRenamesAndDeletesAGroup() throws Exception {
        AppDriver app = started();
        // A long click on a device row opens the group dialog listing the other devices; ticking
        // setup and naming the group makes living the sender.
        app.longClick("Living Room");
        see(app, "GarveZa Setup", 5000);
        app.click("GarveZa Setup");
        app.type("groupnametext", "Upstairs");
        app.click("Finish");
        see(app, "Upstairs", 20000);
        // The app writes the sender flag and the link on the devices themselves, and the test
        // reads those fields.
        assertTrue(living.senderEnabled);
        assertEquals(living.uuid, setup.linkedSender);
        app.click(inRow(app, "Upstairs", R.id.groupbtn));
        see(app, "GarveZa Setup", 5000);
        assertTrue(app.screen().contains("Multiroom group"));

        // A long click on the group row opens the dialog again, now with Delete group and the
        // members' ticks.
        app.longClick("Upstairs");
        see(app, "Delete group", 5000);
        app.click("GarveZa Setup"); // unchecked: leaves the group
        app.click("Finish");
        // Waits for the device to drop the link first; the list shows "Single device" only after
        // it has read the device again.
        assertTrue(app.waitFor(() -> setup.linkedSender == null, 10000));
        see(app, "Single device", 20000);
        assertEquals("Single device", ((TextView) inRow(app, "GarveZa Setup", R.id.groupdesc)).getText().toString());
        // The group row stays after one member leaves, because living still sends.
        see(app, "Upstairs", 5000);

        app.longClick("Upstairs");
        see(app, "Delete group", 5000);
        app.click("GarveZa Setup"); // checked: joins again
        app.type("groupnametext", "Top Floor");
        app.click("Finish");
        see(app, "Top Floor", 20000);
        assertEquals("Top Floor", living.groupName);
        assertEquals(living.uuid, setup.linkedSender);
        app.click(inRow(app, "Top Floor", R.id.groupbtn));
        see(app, "GarveZa Setup", 5000);

        app.longClick("Top Floor");
        see(app, "Delete group", 5000);
        app.click("Delete group");
        app.click("Finish");
        // Delete group must turn off the sender and clear the receiver's link before the list
        // loses the group row.
        assertTrue(app.waitFor(() -> !living.senderEnabled && setup.linkedSender == null, 10000));
        // Once the group is gone, Living Room shows as a device row of its own again.
        assertTrue(app.waitFor(() -> AppDriver.findByText(app.top(), "Top Floor") == null
                && AppDriver.findByText(app.top(), "Living Room") != null, 20000));
    }

    @Test
    public void j4UnlinksAnOrphanedReceiver() throws Exception {
        // A link to a uuid that no device has makes the app report the receiver as having no
        // sender.
        setup.linkedSender = "a-sender-that-is-gone";
        AppDriver app = started();
        see(app, "Group sender not found", 10000);
        app.click("Unlink");
        // Unlink must clear the link on the device and send a songcast/receiver unlink request,
        // which asked finds in setup's history.
        assertTrue(app.waitFor(() -> setup.linkedSender == null, 10000));
        assertTrue(asked(setup, "songcast/receiver{\"action\":\"unlink\"}"));
        see(app, "Single device", 5000);
    }

    @Test
    public void j5SetsAGroupMembersVolume() throws Exception {
        groupOnDevices();
        AppDriver app = started("Upstairs");
        app.click(inRow(app, "Upstairs", R.id.groupbtn));
        see(app, "GarveZa Setup", 5000);
        app.inSight(inRow(app, "GarveZa Setup", R.id.childvol)); // under the list's edge when other devices come first
        SeekBar bar = (SeekBar) inRow(app, "GarveZa Setup", R.id.childvol); // the list made its rows anew
        // Clicking the seek bar moves its progress to the touched point, away from 20; the wait
        // then proves that this value reached the device's volume.
        app.click(bar);
        assertNotEquals(20, bar.getProgress());
        assertTrue(app.waitFor(() -> setup.volume == bar.getProgress(), 5000));
    }

    @Test
    public void j6OpensAGroupMembersSettings() throws Exception {
        groupOnDevices();
        AppDriver app = started("Upstairs");
        app.click(inRow(app, "Upstairs", R.id.groupbtn));
        see(app, "GarveZa Setup", 5000);
        app.click(inRow(app, "GarveZa Setup", R.id.childbtn));
        assertTrue(app.waitFor(() -> app.current() instanceof Settings, 10000));
        // The app stores the chosen member's address under IP in PREF_DEV_INFO, with a leading
        // slash, before it opens Settings.
        assertEquals("/127.0.0.13", app.current().getSharedPreferences("PREF_DEV_INFO", 0).getString("IP", null));
    }

    /** A multiroom device that does not answer drops out of the list; the others keep their own network info. */
    @Test
    public void j7ShowsADevicesNetworkInfo() throws Exception {
        // This device is announced but never answers, so it must leave the list within 15 seconds.
        DeviceStandIn silent = new DeviceStandIn("127.0.0.15", "Cellar", "GarveZa", "v18", "GZ-110", "5.0.4", "station", -60, "{}");
        silent.announce();
        try {
            AppDriver app = started();
            assertTrue(app.waitFor(() -> AppDriver.findByText(app.top(), "Cellar") == null, 15000));
            // Only living and setup are checked; each signal icon opens a network info dialog
            // whose IP line must equal that device's host.
            for (DeviceStandIn d : new DeviceStandIn[]{living, setup}) {
                app.click(inRow(app, d.name, R.id.signalimagenew));
                see(app, "IP address", 3000);
                assertEquals(d.host, ((TextView) inRow(app, d.name, R.id.niip)).getText().toString());
                app.click("ok");
            }
        } finally {
            StandIns.gone(silent);
        }
    }

    @Test
    public void j8UpdatesAnOldApiDevicesFirmware() throws Exception {
        AppDriver app = started();
        app.click("Kitchen");
        see(app, "Update", 10000);
        app.click("Update");
        see(app, "Update successful", 30000);
        // Waits for the new firmware and status "6" on the device itself, since the success text
        // alone does not prove the device fields changed.
        assertTrue(app.waitFor(() -> "4.5.0".equals(kitchen.firmware) && "6".equals(kitchen.otaStatus), 20000));
    }

    @Test
    public void j9ShowsTheImpressum() throws Exception {
        AppDriver app = started();
        // About opens Impressum, which must show the contact address.
        app.menu("About");
        assertTrue(app.waitFor(() -> app.current() instanceof Impressum, 5000));
        see(app, "info@example.com", 3000);
    }

    @Test
    public void j10HintsAtMissingWifi() throws Exception {
        AppDriver app = started();
        // Lets the first scan settle before Wi-Fi goes off, so it is the refresh that finds no
        // Wi-Fi.
        app.idle(1000);
        AppDriver.setWifi(false);
        app.menu("Refresh");
        assertTrue(app.waitFor(() -> app.current() instanceof NoWifiActivity, 5000));
        see(app, "No Wi-Fi connection", 3000);
        // Turning Wi-Fi back on must bring the app back to MainActivity by itself, with the list
        // loaded again.
        AppDriver.setWifi(true);
        assertTrue(app.waitFor(() -> app.current() instanceof MainActivity, 5000));
        see(app, "Living Room", 20000);
    }
}
