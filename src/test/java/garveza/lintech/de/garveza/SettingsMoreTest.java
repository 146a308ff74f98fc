/*
 * Drives the app through Living Room's settings screens with AppDriver and checks each change on
 * the screen, in a toast or in the fields of the living device object. The reset method puts that
 * device back to its starting state around every test. settings() is the shared way in: start the
 * app, open the device, answer its dialog with "Later", then open the Settings menu. The app's
 * changes reach the device asynchronously, so device fields are read through polled waitFor
 * conditions. everyTopic walks the TOPICS table and skips one row when hbm is false, so the same
 * table covers the user guide of both model families.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;
import androidx.recyclerview.widget.RecyclerView;
import garveza.lintech.de.garveza.settings.Backup.BackupLists;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.device.DeviceStandIn;

/** Settings of the device stand-in "Living Room", from the radio page's menu "Settings". */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest {
    static DeviceStandIn living;

    @BeforeClass
    public static void standIns() {
        // The tests treat the first device that startAll returns as Living Room, the device that
        // settings() opens by name.
        living = StandIns.startAll().get(0);
    }

    /** Living Room as it started, before and after each test. */
    @Before
    @After
    public void reset() {
        // Because it runs as both @Before and @After, a test starts from the reset state even when
        // an earlier test failed midway.
        living.factoryReset();
    }

    /** The app from its start, on the settings of Living Room. */
    static AppDriver settings() throws Exception {
        AppDriver d = AppDriver.start();
        d.openDevice("Living Room");
        // The long wait allows for the device page to load before its dialog with the Later button
        // appears.
        assertTrue(d.waitForText("Later", 15000));
        d.click("Later");
        d.menu("Settings");
        // Callers get the driver only once the Settings title shows, so their first click lands on
        // the settings screen.
        assertTrue(d.waitForText("Settings", 5000));
        return d;
    }

    @Test
    public void soundPresetVolumeAndChannel() throws Exception {
        AppDriver d = settings();
        d.scrollTo("Sound");
        d.click("Sound");
        assertTrue(d.waitForText("Default", 5000)); // the device's preset
        // The drag runs from the bar's middle to 80% of its width, so the volume the device
        // receives must end above 60.
        d.drag(d.current().findViewById(R.id.volume_seekbar), 0.5f, 0.5f, 0.8f, 0.5f);
        // The condition is polled because the app sends the new volume to the device
        // asynchronously.
        assertTrue(d.waitFor(() -> living.volume > 60, 3000));
        d.click("Channel");
        d.click("Mono");
        // The test expects the Mono choice to reach the device as channel 3.
        assertTrue(d.waitFor(() -> living.channel == 3, 3000));
        d.back();
        d.click("Default");
        d.scrollTo("Rock");
        d.click("Rock");
        // Picking the built-in Rock preset must set both the preset's name and its first band
        // value, 73, on the device.
        assertTrue(d.waitFor(() -> living.eqName.equals("Rock") && living.eq[0] == 73, 3000));
        d.scrollTo("31");
        d.drag(d.current().findViewById(R.id.hz31_seekbar), 0.5f, 0.2f, 0.5f, 0.21f); // a bar of a built-in: saved as a new preset
        // The device must now hold the new preset Custom 1: the dragged first band rose above 75
        // and the second band kept 68.
        assertTrue(d.waitFor(() -> living.eqName.equals("Custom 1") && living.eq[0] > 75 && living.eq[1] == 68, 3000));
        assertTrue(d.waitForText("Custom 1", 1000));
    }

    @Test
    public void musicServicesLineInAndBluetooth() throws Exception {
        AppDriver d = settings();
        d.scrollTo("Music services");
        d.click("Music services");
        // the states come in one after another, Spotify's last
        assertTrue(d.waitFor(() -> ((Switch) d.current().findViewById(R.id.sportifyBtn)).isChecked(), 5000));
        d.click("AirPlay");
        // The toast confirms the tap was handled, and only then is the airplay entry of the
        // services map read.
        assertTrue(d.waitFor(() -> "AirPlay disabled.".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(!living.services.get("airplay"));
        d.click("Line-in");
        d.click("Digital");
        d.click("Enable");
        // Digital and then Enable must both turn line-in on and set lineInType to 1.
        assertTrue(d.waitFor(() -> living.services.get("linein") && living.lineInType == 1, 3000));
        assertTrue(d.waitForText("Digital", 2000));
        d.scrollTo("Bluetooth");
        d.click("Bluetooth");
        assertTrue(d.waitFor(() -> living.services.get("bluetooth"), 3000));
        d.scrollTo("Visible to other devices");
        d.click("Visible to other devices");
        assertTrue(d.waitForText("The device is visible to Bluetooth devices for a limited time.", 3000));
        // One tap on the row must set both flags, and they are read only after its message has
        // appeared.
        assertTrue(living.btDiscoverable && living.btTimeout);
    }

    @Test
    public void backupAndRestoreLists() throws Exception {
        AppDriver d = settings();
        d.scrollTo("Back up and restore lists");
        d.click("Back up and restore lists");
        // The empty-list text shows that the backup screen has loaded.
        assertTrue(d.waitForText("No backups yet.", 10000));
        d.click("New backup");
        d.type("passwordedittext", "A/B"); // no file can have that name: no backup, no crash
        d.click("Save");
        d.idle(1000);
        // The app must still be on BackupLists and show no row named A/B.
        assertTrue(d.current() instanceof BackupLists);
        assertNull(AppDriver.findByText(d.top(), "A/B"));
        d.click("New backup");
        d.type("passwordedittext", "Party");
        d.click("Save");
        assertTrue(d.waitForText("Party", 2000));
        living.lists.remove("radio/2"); // the lists change after the backup
        living.lists.put("radio/1", new JSONObject("{\"description\":\"Changed\",\"stationlist\":[]}"));
        d.click("Restore");
        d.click(d.top().findViewById(android.R.id.button1)); // "Restore backup"
        // Restoring must bring the device's lists back to the Party backup, undoing the changes
        // made after it.
        assertTrue(d.waitFor(() -> "The lists were restored.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // radio/1 was renamed to Changed after the backup, so reading Favourites again shows it
        // was overwritten.
        assertEquals("Favourites", living.radioList(1).getString("description"));
        assertEquals("Harbour Radio Hamburg", living.radioList(1).getJSONArray("stationlist").getJSONObject(1).getString("name"));
        // radio/2 was removed after the backup, so restore must have recreated it.
        assertEquals("City News 24", living.radioList(2).getJSONArray("stationlist").getJSONObject(0).getString("name"));
        assertNull(living.lists.get("radio/0")); // the empty reply that ended the scan is no list
    }

    /** Every topic of the guide as its row reads, and the title of the screen it opens. */
    static final String[][] TOPICS = {{"Add a station", "Add a station"}, {"Delete a station", "Delete a station"},
            {"Play a radio station", "Play a radio station"}, {"Rename a list", "Rename a list"}, {"Select a device", "Select a device"},
            {"Set a favourite list", "Favourite list"}, {"Set a favourite station", "Favourite station"},
            {"Access point mode", "Access point mode"}, {"Create a group", "Create a group"}, {"Add a receiver", "Add a receiver"},
            {"Delete a group", "Delete a group"}, {"Server list", "Server list"}, {"Music services", "Music services"},
            {"TIDAL", "TIDAL"}, {"Qobuz", "Qobuz"}, {"Reorder a list", "Drag and drop"}, {"Refresh a station", "Refresh a station"},
            {"Add several stations", "Add several stations"}};

    /** Opens every topic of the user guide on screen, in order, and back; hbm: the list of models HBM10/HBM11. */
    static void everyTopic(AppDriver d, boolean hbm) throws Exception {
        assertTrue(d.waitForText("Add a station", 3000));
        Activity guide = d.current();
        // The guide holds 18 rows for HBM models and 17 otherwise, matching the one topic the loop
        // skips.
        assertEquals(hbm ? 18 : 17, ((RecyclerView) guide.findViewById(R.id.guidelist)).getAdapter().getItemCount());
        for (String[] topic : TOPICS) {
            // "Set a favourite list" is the only row absent outside HBM, which accounts for the
            // count of 17.
            if (!hbm && topic[0].equals("Set a favourite list")) continue;
            d.scrollTo(topic[0]);
            d.click(topic[0]);
            // Each click must open a new activity; the topic name is the assertion message.
            assertNotSame(topic[0], guide, d.current());
            assertTrue(topic[0], d.waitForText(topic[1], 1000));
            // Back returns to the guide activity before the next topic is scrolled to.
            d.back();
        }
    }

    @Test
    public void userGuideOfBothModelFamilies() throws Exception {
        // the phone last opened a device of model HBM10
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_DYNAMIC_MODEL", 0).edit().putString("MODEL", "HBM10").commit();
        // The preference is written before start, and the guide from the main menu is then checked
        // as the 18-topic HBM list.
        AppDriver d = AppDriver.start();
        d.menu("User guide");
        everyTopic(d, true);
        // Leaves the guide for the main screen so the device can be opened.
        d.back();
        d.openDevice("Living Room");
        assertTrue(d.waitForText("Later", 15000));
        d.click("Later");
        d.menu("Settings");
        d.scrollTo("User guide");
        d.click("User guide");
        // Reached from Living Room's settings, the guide is checked as the 17-topic list.
        everyTopic(d, false);
    }
}
