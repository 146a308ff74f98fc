/*
 * Robolectric tests that open the station directory from a list page of Living Room through
 * openDirectory, then browse, search and add stations. Changes are checked on the list radio/1 of
 * the first device from StandIns.startAll, read with savedUrl. Only the adding test changes the
 * device: it first keeps the JSON text of radio/1 in savedList, and restore puts that back after
 * the test. Every entry into the app passes closeUpdateHint, which expects the Later button of the
 * firmware hint.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.device.DeviceStandIn;

/** The radio directory from the radio page of "Living Room", with the directory stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioDirectoryTest {
    /**
     * Shared by all tests; only the first device is read and changed.
     */
    private static List<DeviceStandIn> devices;
    /**
     * JSON text of radio/1 before the adding test. JUnit makes a new instance for each test, so it
     * is null in the other tests and restore then does nothing.
     */
    private String savedList;

    @BeforeClass
    public static void standIns() {
        devices = StandIns.startAll();
    }

    @After
    public void restore() throws Exception {
        // Rebuilds the object from the saved text, so all edits the app made to the device's list
        // are dropped.
        if (savedList != null) devices.get(0).lists.put("radio/1", new JSONObject(savedList));
    }

    @Test
    public void browseLocalPopularAndCategoriesDownToAStation() throws Exception {
        // tab null keeps the page the radio page opens on and uses that page's two buttons.
        AppDriver app = openDirectory(null, R.id.floatbutton, R.id.floatbuttonemptyadd);
        assertTrue(app.screen(), app.waitForText("93,6 JAM FM 93.6 (Top 40/Pop)", 8000)); // local
        assertTrue(app.screen(), app.waitForText("Blue Note Jazz FM", 8000)); // popular
        app.scrollTo("By Location");
        String[] path = {"By Location", "Europe", "Germany", "Bavaria", "Munich", "Schwabing", "Isar Welle Schwabing"};
        // Clicks levels 0 to 5 and waits for the next name each time, so a missing level fails
        // with the screen at that step; the last entry is only waited for.
        for (int i = 0; i + 1 < path.length; i++) {
            app.click(path[i]);
            assertTrue(app.screen(), app.waitForText(path[i + 1], 8000));
        }
        // Six levels down, the directory shows its stations in the activity whose simple class
        // name is ListView6.
        assertEquals("ListView6", app.current().getClass().getSimpleName());
        app.click("Isar Welle Schwabing");
        // Tapping a station there opens the add dialog for the list of the page it was opened
        // from.
        assertTrue(app.screen(), app.waitForText("Add 'Isar Welle Schwabing' to the list 'Local' - press play to hear it on the device first.", 8000));
    }

    @Test
    public void searchStationsByName() throws Exception {
        AppDriver app = openDirectory(null, R.id.floatbutton, R.id.floatbuttonemptyadd);
        // The first Search opens the field and the second runs the typed query.
        app.menu("Search");
        app.type("searchEditText", "jazz fm");
        app.menu("Search");
        assertTrue(app.screen(), app.waitForText("Blue Note Jazz FM", 8000));
        // Only matching stations stay: Rock Garden 101 must be gone.
        assertFalse(app.screen().contains("Rock Garden 101"));
        // An empty query gives a "No Results found" toast and removes the earlier results.
        app.type("searchEditText", "");
        app.menu("Search");
        assertTrue(app.waitFor(() -> "No Results found".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(app.screen().contains("Blue Note Jazz FM"));
    }

    @Test
    public void addOneWithPreviewThenSeveralToADeviceList() throws Exception {
        DeviceStandIn device = devices.get(0);
        // Saved before any change, so restore can undo both adds.
        savedList = device.lists.get("radio/1").toString();
        // "1" is the tab of device list 1, whose own pair of buttons opens the directory.
        AppDriver app = openDirectory("1", R.id.floatbutton2, R.id.floatbuttonemptyadd2);
        app.click("Blue Note Jazz FM");
        assertTrue(app.screen(), app.waitForText("Add", 8000));
        // The dialog's play button previews the station on the device; state 2 is playing.
        app.click(app.top().findViewById(R.id.dialogplaybtn));
        assertTrue(app.waitFor(() -> device.state == 2 && device.nowPlaying.toString().contains("bluenote.mp3"), 8000));
        int volume = device.volume;
        // Only a change of device volume away from the value before the drag is checked.
        app.drag(app.top().findViewById(R.id.dialogseekbar), 0.5f, 0.5f, 0.9f, 0.5f);
        assertTrue(app.waitFor(() -> device.volume != volume, 8000));
        // A second click pauses the preview: state 3.
        app.click(app.top().findViewById(R.id.dialogplaybtn));
        assertTrue(app.waitFor(() -> device.state == 3, 8000));
        app.click("Add");
        assertTrue(app.waitFor(() -> device.state == 1, 8000)); // the preview stopped
        // Adding opens the radio page again, which shows the update hint anew.
        closeUpdateHint(app);
        // The stored URL is compared in full with the one the directory gave.
        assertTrue(app.screen(), app.waitFor(() -> "http://stream.radio.example/bluenote.mp3".equals(savedUrl(device, "Blue Note Jazz FM")), 10000));
        assertTrue(app.screen(), app.waitForText("Blue Note Jazz FM", 8000));

        // Second round: the same two buttons, now reached from the list page, then a search.
        app.click(app.current().findViewById(R.id.floatbutton2));
        app.click(app.current().findViewById(R.id.floatbuttonemptyadd2));
        app.menu("Search");
        app.type("searchEditText", "berlin");
        app.menu("Search");
        assertTrue(app.waitForText("Inforadio vom rbb 93.1 (Gemeinden)", 8000));
        app.longClick("Inforadio vom rbb 93.1 (Gemeinden)");
        app.check("Inforadio vom rbb 93.1 (Gemeinden)");
        app.check("93,6 JAM FM 93.6 (Top 40/Pop)");
        // "Add selected" offers to add both ticked stations to the list named Favourites.
        app.click("Add selected");
        assertTrue(app.screen(), app.waitForText("Add the selected stations to the list -> Favourites", 8000));
        app.click("Add");
        closeUpdateHint(app);
        assertTrue(app.screen(), app.waitFor(() -> savedUrl(device, "Inforadio vom rbb 93.1 (Gemeinden)") != null, 10000));
        // The stored URL must equal the directory's URL in full, query string included.
        assertEquals("http://rbb-inforadio-live.cast.addradio.de/rbb/inforadio/live/mp3/48/stream.mp3?ar-distributor=f0a1",
                savedUrl(device, "Inforadio vom rbb 93.1 (Gemeinden)"));
        // JAM FM's URL is checked only by its fixed prefix and for having no double quote, so the
        // bare URL is stored, without quoting.
        assertTrue(savedUrl(device, "93,6 JAM FM 93.6 (Top 40/Pop)"), savedUrl(device, "93,6 JAM FM 93.6 (Top 40/Pop)").startsWith("http://jamfm.hoerradar.de/jamfm-mp3-128?")
                && !savedUrl(device, "93,6 JAM FM 93.6 (Top 40/Pop)").contains("\""));
        app.scrollTo("Inforadio vom rbb 93.1 (Gemeinden)"); // shown on the list page
    }

    /** The stream URL list 1 of the device holds for the station, or null. */
    private static String savedUrl(DeviceStandIn device, String name) {
        // optJSONArray gives null when the list has no stationlist, and the loop condition then
        // falls through to null; the first entry with a matching name wins.
        JSONArray stations = device.lists.get("radio/1").optJSONArray("stationlist");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            if (name.equals(stations.optJSONObject(i).optString("name"))) return stations.optJSONObject(i).optString("url");
        }
        return null;
    }

    /** From the start to the station directory of a list page (tab null: the page the radio page opens on). */
    private static AppDriver openDirectory(String tab, int menuButton, int directoryButton) throws Exception {
        AppDriver app = AppDriver.start();
        app.openDevice("Living Room");
        closeUpdateHint(app);
        if (tab != null) app.click(tab); // the list's tab, named after it once the page has read the list from the device
        app.click(app.current().findViewById(menuButton));
        app.click(app.current().findViewById(directoryButton));
        // The directory is the RadioRecyclerView activity, checked by simple class name.
        assertEquals("RadioRecyclerView", app.current().getClass().getSimpleName());
        return app;
    }

    private static void closeUpdateHint(AppDriver app) throws Exception {
        // Expects the hint within 10 seconds; a page without a pending update fails here.
        assertTrue(app.screen(), app.waitForText("Later", 10000));
        app.click("Later");
    }
}
