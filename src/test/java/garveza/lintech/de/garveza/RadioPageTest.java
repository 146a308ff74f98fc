/*
 * Robolectric tests for the radio page of the first device from StandIns.startAll, with helpers
 * that other test classes call. open and openDevice reach the page past the update hint, page
 * moves the ViewPager, hold, swipe, drag and localMenu make the gestures, and send posts a player
 * action straight to the device. Before each test resetDevice calls factoryReset and sets firmware
 * 5.2.1 with otaStatus "-1", from which the firmware test expects 5.3.0 to be offered. Results are
 * read back from DeviceStandIn fields; names and localOrder turn lists into comma- or
 * bar-separated strings to compare.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import androidx.viewpager.widget.ViewPager;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.settings.Settings;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.device.DeviceStandIn;

/** The radio page of "Living Room": list pages, playing, the full-screen player, editing lists, reordering, firmware update. */
@RunWith(RobolectricTestRunner.class)
public class RadioPageTest {
    /**
     * Shared by all tests; reset before each one by resetDevice.
     */
    private static DeviceStandIn living;

    @BeforeClass
    public static void standIns() {
        living = StandIns.startAll().get(0);
    }

    @Before
    public void resetDevice() {
        // factoryReset comes first and the firmware fields are set after it, so a test that
        // updated the firmware leaves the next one starting from 5.2.1 again.
        living.factoryReset();
        living.firmware = "5.2.1";
        living.otaStatus = "-1";
    }

    /** Opens "Living Room" from the devices screen and puts the firmware update off ("Later"). */
    static AppDriver open() throws Exception {
        AppDriver app = AppDriver.start();
        openDevice(app, "Living Room");
        return app;
    }

    /** Taps the device on the devices screen and puts the firmware update off ("Later"). */
    static void openDevice(AppDriver app, String name) throws Exception {
        app.openDevice(name);
        // Waits up to 8 seconds for Later; a device that offers no update would fail here.
        assertTrue(app.waitForText("Later", 8000));
        app.click("Later");
    }

    static ViewPager pager(AppDriver app) {
        return app.current().findViewById(R.id.viewPager);
    }

    /** Swipes the radio page's pager to page n (0 = server list, 1 = Local, 2..5 = device lists 1..4). */
    static void page(AppDriver app, int n) throws Exception {
        // setCurrentItem jumps without a swipe, and the 1.5-second idle gives the page time to
        // load its list.
        pager(app).setCurrentItem(n);
        app.idle(1500);
    }

    static boolean shown(AppDriver app, String text) {
        return AppDriver.findByText(app.top(), text) != null;
    }

    /** Long-presses the station once it shows (a page reloads its list after each change). */
    static void hold(AppDriver app, String station) throws Exception {
        // Waits, idles a second, then waits again, because the row found first can be replaced
        // when the page reloads; the long click then hits the current row.
        assertTrue(app.waitForText(station, 5000));
        app.idle(1000);
        assertTrue(app.waitForText(station, 5000));
        app.longClick(station);
    }

    /** A horizontal fling across v, left (dx < 0) or right. */
    static void swipe(AppDriver app, View v, int dx) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre of v in window coordinates; the fling runs from x - dx/2 to x + dx/2, so dx -200
        // goes from x+100 to x-100 over 60 ms.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        // Events go to the root view so they reach v through its parents, as a real touch would.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - dx / 2f, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx / 2f, y, 0));
        app.idle(300);
    }

    /** What another phone would send the device. */
    static void send(String action) throws Exception {
        // Posts directly to the device's player endpoint without going through the app, so the app
        // can learn of it only from the device.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.11:8989/api/v21/player.action").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(new JSONObject().put("action", action).toString().getBytes()); }
        // Reading the response completes the request before the test goes on.
        c.getInputStream().close();
    }

    static String names(JSONObject list) {
        StringBuilder s = new StringBuilder();
        // A null list or one without stationlist gives an empty string;
        // editedListIsSavedToTheDevice passes radioList(1) after Clear list, when it is null.
        JSONArray a = list == null ? new JSONArray() : list.optJSONArray("stationlist");
        for (int i = 0; a != null && i < a.length(); i++) s.append(i == 0 ? "" : ", ").append(a.optJSONObject(i).optString("name"));
        return s.toString();
    }

    @Test
    public void listPagesShowTheDeviceListsByName() throws Exception {
        AppDriver app = open();
        // Six pages: the server list, Local and device lists 1 to 4.
        assertEquals(6, pager(app).getAdapter().getCount());
        assertEquals("Server list", String.valueOf(pager(app).getAdapter().getPageTitle(0)));
        assertTrue(app.waitForText("104.6 RTL Berlins Hit-Radio | (Hot AC)", 3000)); // Local, kept on the phone
        page(app, 2);
        assertTrue(app.waitForText("Harbour Radio Hamburg", 5000));
        assertTrue(shown(app, "Favourites"));
        page(app, 3);
        assertTrue(app.waitForText("City News 24", 5000));
        assertTrue(shown(app, "News"));
        app.menu("Settings"); // back from another screen, the page stays
        assertTrue(app.waitFor(() -> app.current() instanceof Settings, 5000));
        app.back();
        assertTrue(app.waitFor(() -> app.current() instanceof RadioMainPage, 5000));
        app.idle(1500);
        // After coming back from Settings, the pager is still on page 3.
        assertEquals(3, pager(app).getCurrentItem());
        page(app, 0);
        assertEquals(0, pager(app).getCurrentItem());
    }

    @Test
    public void tappedStationPlaysOnTheDeviceAndInTheMiniPlayer() throws Exception {
        AppDriver app = open();
        page(app, 2);
        assertTrue(app.waitForText("Rock Garden 101", 5000));
        app.click("Rock Garden 101");
        // Tapping a station plays it on the device and opens the full-screen player; Back leads to
        // the mini player.
        assertTrue(app.waitFor(() -> living.playing(), 5000));
        assertEquals("Rock Garden 101", living.nowPlaying.getString("name"));
        assertTrue(app.current() instanceof FullscreenPlayer);
        app.back();
        assertTrue(app.waitForText("Rock Garden 101", 3000));
        send("next"); // another phone moves on: the poll shows it
        // A longer wait than elsewhere, since the change reaches the app only through its poll of
        // the device.
        assertTrue(app.waitForText("Harbour Radio Hamburg", 12000));
        app.click("Play or pause");
        assertTrue(app.waitFor(() -> living.state == 3, 3000));
        app.click("Play or pause");
        assertTrue(app.waitFor(() -> living.state == 2, 3000));
        app.click("Stop");
        assertTrue(app.waitFor(() -> living.state == 1, 3000));
        // After Stop the mini player reads "Not playing".
        assertTrue(app.waitForText("Not playing", 3000));
    }

    @Test
    public void fullScreenPlayerControlsTheDevice() throws Exception {
        AppDriver app = open();
        page(app, 2);
        assertTrue(app.waitForText("Rock Garden 101", 5000));
        app.click("Rock Garden 101");
        assertTrue(app.waitForText("Rock Garden 101", 5000));
        app.click("Next");
        assertTrue(app.waitForText("Harbour Radio Hamburg", 5000));
        assertEquals("Harbour Radio Hamburg", living.nowPlaying.getString("name"));
        app.click("Previous");
        assertTrue(app.waitFor(() -> "Rock Garden 101".equals(living.nowPlaying.optString("name")), 3000));
        View swipe = app.current().findViewById(R.id.swipelayout);
        // A left fling moves to the next station and a right fling moves back.
        swipe(app, swipe, -200);
        assertTrue(app.waitFor(() -> "Harbour Radio Hamburg".equals(living.nowPlaying.optString("name")), 3000));
        swipe(app, swipe, 200);
        assertTrue(app.waitFor(() -> "Rock Garden 101".equals(living.nowPlaying.optString("name")), 3000));
        assertTrue(app.waitForText("Rock Garden 101", 5000));
        app.click("Play or pause");
        assertTrue(app.waitFor(() -> living.state == 3, 3000));
        app.click("Play or pause");
        assertTrue(app.waitFor(() -> living.state == 2, 3000));
        SeekBar volume = app.current().findViewById(R.id.fullscreenseekbar);
        int[] at = new int[2];
        volume.getLocationInWindow(at);
        // x lies at 75% of the track between the paddings, so a tap there sets progress near 75%;
        // the wait then needs the device volume within 1 of the bar and above 60.
        float x = at[0] + volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 0.75f;
        float y = at[1] + volume.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        volume.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        volume.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(app.waitFor(() -> Math.abs(living.volume - volume.getProgress()) <= 1 && living.volume > 60, 3000));
        app.click("Stop");
        assertTrue(app.waitFor(() -> living.state == 1, 3000));
        // Choose device switches the player to Kitchen, whose name must then show in the
        // activity's own window.
        app.click("Choose device");
        app.click("Kitchen");
        assertTrue(app.waitForText("Kitchen", 3000));
        assertNotNull(AppDriver.findByText(app.current().getWindow().getDecorView(), "Kitchen"));
    }

    @Test
    public void editedListIsSavedToTheDevice() throws Exception {
        // The first station, Rock Garden 101, gets a dead URL before the page opens, so Refresh
        // station address has something to replace; the test later waits for rockgarden.mp3 in the
        // list.
        living.radioList(1).getJSONArray("stationlist").getJSONObject(0).put("url", "http://stream.radio.example/gone.mp3");
        AppDriver app = open();
        page(app, 2);
        assertTrue(app.waitForText("Harbour Radio Hamburg", 5000));
        hold(app, "Harbour Radio Hamburg");
        // Each edit starts with hold, since the list menu opens on a long press.
        app.click("Rename list");
        app.type("listnametext", "Morning");
        app.click("Save");
        assertTrue(app.waitFor(() -> "Morning".equals(living.radioList(1).optString("description")), 3000));
        hold(app, "Harbour Radio Hamburg");
        app.click("Add station by URL");
        app.type("manualstationname", "Night Jazz");
        app.type("manualstationurl", "http://stream.radio.example/nightjazz.mp3");
        app.click("Save");
        // A station added by URL goes at the end of the list.
        assertTrue(app.waitFor(() -> names(living.radioList(1)).equals("Rock Garden 101, Harbour Radio Hamburg, Night Jazz"), 3000));
        hold(app, "Harbour Radio Hamburg");
        app.click("Delete station");
        app.click("Yes");
        assertTrue(app.waitFor(() -> names(living.radioList(1)).equals("Rock Garden 101, Night Jazz"), 3000));
        hold(app, "Rock Garden 101");
        app.click("Set as favourite station");
        app.click("Yes");
        assertTrue(app.waitFor(() -> living.favouriteStation != null && "Rock Garden 101".equals(living.favouriteStation.optString("name")), 3000));
        hold(app, "Rock Garden 101");
        app.click("Refresh station address");
        app.click("Refresh");
        assertTrue(app.waitFor(() -> living.radioList(1).toString().contains("rockgarden.mp3"), 5000));
        assertEquals(1, living.state); // refreshing does not start or pause playback

        app = open(); // a reload shows what the device keeps
        page(app, 2);
        assertTrue(app.waitForText("Night Jazz", 5000));
        assertTrue(shown(app, "Morning"));
        assertTrue(shown(app, "Rock Garden 101"));
        assertTrue(!shown(app, "Harbour Radio Hamburg"));
        hold(app, "Rock Garden 101");
        app.click("Clear list");
        app.click("Yes");
        // Clear list removes the whole list from the device, so radioList(1) becomes null.
        assertTrue(app.waitFor(() -> living.radioList(1) == null, 3000));
        app = open();
        page(app, 2);
        app.idle(1500);
        assertTrue(!shown(app, "Night Jazz"));
    }

    /** Holds the tile from and drops it on to's place. */
    static void drag(AppDriver app, String from, String to) throws Exception {
        hold(app, from);
        // The tile is picked up by the long press in hold and let go over the tile named to.
        app.drop(from, to);
    }

    /** The Local tiles from the top, as the user sees them after scrolling back up (a drag near an edge scrolls the grid). */
    static String localOrder(AppDriver app) throws Exception {
        android.widget.GridView grid = app.current().findViewById(R.id.grid);
        // setSelection(0) scrolls back to the top, so the walk reads the first tiles.
        grid.setSelection(0);
        app.idle(300);
        StringBuilder s = new StringBuilder();
        order(grid, s);
        return s.toString();
    }

    static void order(View v, StringBuilder s) {
        // Depth-first walk that appends each gridtext followed by '|', for example "A|B|"; only
        // views the grid has laid out are visited.
        if (v.getId() == R.id.gridtext) s.append(((android.widget.TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) order(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void localListIsReorderedByDragAndDrop() throws Exception {
        AppDriver app = open();
        assertTrue(app.waitForText("Inforadio vom rbb 93.1 (Gemeinden)", 3000));
        String before = localOrder(app);
        // RTL is dropped on JAM FM's place, so the expected order is Spreeradio, JAM FM, then RTL.
        drag(app, "104.6 RTL Berlins Hit-Radio | (Hot AC)", "93,6 JAM FM 93.6 (Top 40/Pop)");
        String after = localOrder(app);
        assertTrue(after, after.startsWith("105'5 Spreeradio 105.5 (Hit-Klassiker)|93,6 JAM FM 93.6 (Top 40/Pop)|104.6 RTL"));
        // The changed Local order is also stored on the device as radio/100.
        assertTrue(app.waitFor(() -> living.lists.containsKey("radio/100"), 3000));
        app = open(); // a restart keeps the order
        assertTrue(app.waitForText("Inforadio vom rbb 93.1 (Gemeinden)", 3000));
        assertEquals(after, localOrder(app));
        // The drag must have changed the order, or the checks above would prove nothing.
        assertTrue(!before.equals(after));

        String spree = "105'5 Spreeradio 105.5 (Hit-Klassiker)"; // moved by its menu's dialog, it keeps its address on refresh
        hold(app, spree);
        app.drop(spree, spree); // let go in place: the tile's menu
        app.click("Move station");
        // The dialog moves the tile to position 4.
        app.type("newposedit", "4");
        app.click("Move");
        hold(app, spree);
        app.drop(spree, spree);
        app.click("Refresh station address");
        app.click("Refresh");
        // The refresh's toast appears before the station is played; the URL it plays must still be
        // Spreeradio's own.
        assertTrue(app.waitFor(() -> "Stream address refreshed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        app.click(spree);
        assertTrue(app.waitFor(() -> living.playing() && spree.equals(living.nowPlaying.optString("name")), 5000));
        assertTrue(living.nowPlaying.optString("url"), living.nowPlaying.optString("url").contains("spreeradio-live"));
    }

    /** Holds a Local tile and lets it go in place: its menu. */
    static void localMenu(AppDriver app, String station) throws Exception {
        // Scrolls first, since the tile may be off screen after the earlier changes.
        app.scrollTo(station);
        hold(app, station);
        app.drop(station, station);
    }

    /** After a Local station is deleted or added by its URL, the menu acts on the station that was held. */
    @Test
    public void localMenuActsOnTheHeldStationAfterDeleteAndAdd() throws Exception {
        AppDriver app = open();
        String rtl = "104.6 RTL Berlins Hit-Radio | (Hot AC)", spree = "105'5 Spreeradio 105.5 (Hit-Klassiker)";
        localMenu(app, rtl);
        app.click("Delete station");
        app.click("Yes");
        localMenu(app, spree); // now first, where the deleted station was
        app.click("Set as favourite station");
        app.click("Yes");
        assertTrue(app.waitFor(() -> living.favouriteStation != null && spree.equals(living.favouriteStation.optString("name")), 3000));
        localMenu(app, spree);
        app.click("Add station by URL");
        app.type("manualstationname", "Night Jazz");
        app.type("manualstationurl", "http://stream.radio.example/nightjazz.mp3");
        app.click("Save");
        // The new station is held and set as favourite, proving the menu now acts on it and not on
        // Spreeradio.
        localMenu(app, "Night Jazz");
        app.click("Set as favourite station");
        app.click("Yes");
        assertTrue(app.waitFor(() -> "Night Jazz".equals(living.favouriteStation.optString("name")), 3000));
    }

    @Test
    public void firmwareUpdateFromTheRadioPageFinishes() throws Exception {
        // Calls app.openDevice directly, because here the hint is answered with Update instead of
        // Later.
        AppDriver app = AppDriver.start();
        app.openDevice("Living Room");
        assertTrue(app.waitForText("Firmware update 5.3.0 is available.", 8000));
        app.click("Update");
        assertTrue(app.waitForText("Update successful", 30000));
        assertEquals("5.3.0", living.firmware);
        app.click("OK");
        // Confirming the finished update returns to MainActivity.
        assertTrue(app.current() instanceof MainActivity);
    }

    /** Only HBM10/HBM11 devices offer the favourite list: "Study" marks its list 1 and unmarks it again. */
    @Test
    public void favouriteListOnAnHbmDevice() throws Exception {
        // Index 3 of startAll is the device named Study; it is reset here because resetDevice
        // resets only living.
        DeviceStandIn study = StandIns.startAll().get(3);
        study.factoryReset();
        AppDriver app = AppDriver.start();
        openDevice(app, "Study");
        page(app, 2);
        hold(app, "Study Beats");
        app.click("Set as favourite list");
        app.click("Yes");
        assertTrue(app.waitFor(() -> Integer.valueOf(1).equals(study.favouriteList), 3000)); // device list 1
        app.backKey(); // back on the device list, then Study again: the page reads the favourite list anew
        openDevice(app, "Study");
        page(app, 2);
        hold(app, "Study Beats");
        app.click("Remove as favourite list");
        app.click("Yes");
        assertTrue(app.waitFor(() -> study.favouriteList == null, 3000));
    }
}
