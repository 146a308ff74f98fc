/*
 * Robolectric tests that open the radio page of the first device from StandIns.startAll through
 * RadioPageTest.open and drive the Tidal and Qobuz sign-ins and the UPnP screens. Results are
 * checked on that DeviceStandIn's accounts, lists, state and nowPlaying. radioPage runs before
 * each test: it removes saved UPnP playlists and stops playback, so every test starts from the
 * same lists and from state 1. The helpers toast, openService, openMusic and pickSongs wrap the
 * repeated navigation. openMusic must be called from the radio page, and pickSongs from a screen
 * that shows the media server list.
 */
package garveza.lintech.de.garveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import garveza.lintech.de.garveza.upnp.UpnpContent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.device.DeviceStandIn;

/** Tidal, Qobuz, UPnP media servers and UPnP playlists, from the radio page of "Living Room". */
@RunWith(RobolectricTestRunner.class)
public class MusicServicesTest {
    /**
     * Shared by all tests of the class; radioPage undoes only what these tests add.
     */
    static DeviceStandIn living;
    /**
     * A new app for each test, set by radioPage.
     */
    AppDriver d;

    @BeforeClass
    public static void standIns() {
        living = StandIns.startAll().get(0);
    }

    @Before
    public void radioPage() throws Exception {
        // no UPnP playlists (ids 10 and up) and nothing playing, whatever ran before
        living.lists.keySet().removeIf(k -> k.matches("radio/[1-9][0-9]"));
        // State 1 is what the device holds after Stop in RadioPageTest, so a wait for state 2 sees
        // only this test's playback.
        living.state = 1;
        // RadioPageTest.open also dismisses the firmware hint with Later.
        d = RadioPageTest.open();
    }

    boolean toast(String text) throws Exception {
        // Only the latest toast is compared, so a toast shown afterwards hides this one; polls for
        // up to 8 seconds.
        return d.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    /** Opens a music service's sign-in screen from the Local page's add menu. */
    void openService(int button) throws Exception {
        d.click("Add");
        // The add button opens a menu whose service buttons are looked up by id in the current
        // activity.
        d.click(d.current().findViewById(button));
    }

    @Test
    public void tidalSignInPlaylistsPlayAndSignOut() throws Exception {
        // Removing the account first makes the sign-in form appear even if an earlier run signed
        // in.
        living.accounts.remove("tidal");
        openService(R.id.floatbuttontidal);
        d.type("tidalemailtxt", "tester@example.com");
        d.type("tidalpasstxt", "wrong");
        d.click("Sign in to Tidal");
        assertTrue(toast("User name or password is wrong."));
        // A wrong password must leave no account on the device.
        assertNull(living.accounts.get("tidal"));

        d.type("tidalpasstxt", "Test-1234");
        d.click("Sign in to Tidal");
        assertTrue(d.waitForText("Road Trip", 10000));
        // The device keeps the account under the service's name, with the email as username.
        assertEquals("tester@example.com", living.accounts.get("tidal").getString("username"));
        d.click("Road Trip");
        assertTrue(d.waitForText("Sunset Drive", 10000));
        d.click("Sunset Drive");
        assertTrue(d.waitFor(() -> living.state == 2 && "tidal".equals(living.source), 10000));
        // Playing one track stores the whole playlist on the device as tidal/1 with three tracks,
        // and nowPlaying carries the tapped track's id.
        assertEquals(3, living.lists.get("tidal/1").getJSONArray("tracklist").length());
        assertEquals("70000102", living.nowPlaying.optString("trackid"));

        // Two steps back lead to the screen listing Quiet Evening, whose menu offers Sign out.
        d.back();
        d.back();
        assertTrue(d.waitForText("Quiet Evening", 5000));
        d.menu("Sign out");
        assertTrue(toast("Signed out"));
    }

    @Test
    public void qobuzSignInPlaylistsPlayAndSignOut() throws Exception {
        living.accounts.remove("qobuz");
        openService(R.id.floatbuttonqobuz);
        d.type("qobuzemailtxt", "tester");
        d.type("qobuzpasstxt", "wrong");
        d.click("Sign in to Qobuz");
        assertTrue(toast("User name or password is wrong."));
        assertNull(living.accounts.get("qobuz"));

        d.type("qobuzpasstxt", "Test-1234");
        d.click("Sign in to Qobuz");
        assertTrue(d.waitForText("Weekend Mix", 10000));
        assertEquals("tester", living.accounts.get("qobuz").getString("username"));
        d.click("Weekend Mix");
        assertTrue(d.waitForText("City Lights", 10000));
        d.click("City Lights");
        assertTrue(d.waitFor(() -> living.state == 2 && "qobuz".equals(living.source), 10000));
        // As with Tidal, the playlist is stored as qobuz/1 with three tracks.
        assertEquals(3, living.lists.get("qobuz/1").getJSONArray("tracklist").length());
        assertEquals("51000002", living.nowPlaying.optString("trackid"));

        d.back();
        d.back();
        assertTrue(d.waitForText("Piano", 5000));
        d.menu("Sign out");
        assertTrue(toast("Signed out"));

        // After signing out, the sign-in form is shown again and is filled in anew.
        d.type("qobuzemailtxt", "tester");
        d.type("qobuzpasstxt", "Test-1234");
        d.click("Stay signed in"); // off: the phone keeps no password
        d.click("Sign in to Qobuz");
        assertTrue(d.waitForText("Weekend Mix", 10000));
        // With "Stay signed in" unticked, PREF_USER_CRED_QOBUZ has no pass entry after signing in.
        assertNull(d.current().getSharedPreferences("PREF_USER_CRED_QOBUZ", 0).getString("pass", null));
    }

    /** From the radio page: page 0 (the server list), its "Music" tile, then one of the music options. */
    void openMusic(String option) throws Exception {
        // a radio page opened anew asks about the firmware update again
        if (!d.waitFor(() -> AppDriver.findByText(d.top(), "Later") != null
                || AppDriver.findByText(d.top(), "Server list") != null, 8000)) throw new AssertionError(d.screen());
        // Either the update hint or the server list may come first; Later is clicked only when it
        // is shown, then the same path follows.
        if (AppDriver.findByText(d.top(), "Later") != null) d.click("Later");
        d.click("Server list");
        d.click("Music");
        d.click(option);
    }

    /** Browses the media server stand-in down to Music/Singles and ticks the songs. */
    void pickSongs(String... songs) throws Exception {
        // Starts from the server list and waits for each level before clicking it, since a
        // folder's entries appear only after loading.
        assertTrue(d.waitForText("Stand-in Media Server", 10000));
        d.click("Stand-in Media Server");
        assertTrue(d.waitForText("Music", 10000));
        d.click("Music");
        assertTrue(d.waitForText("Singles", 10000));
        d.click("Singles");
        for (String song : songs) {
            assertTrue(d.waitForText(song, 10000));
            // Songs are ticked in the order given; the names checks in the playlist test expect
            // that order in the saved list.
            d.check(song);
        }
        d.click("Add to playlist");
    }

    @Test
    public void upnpBrowsePlayOnDeviceAndPhoneMusic() throws Exception {
        openMusic("Media servers on the network");
        assertTrue(d.waitForText("Stand-in Media Server", 10000));
        d.click("Stand-in Media Server");
        assertTrue(d.waitForText("Music", 10000));
        d.click("Music");
        assertTrue(d.waitForText("Singles", 10000));
        d.backKey(); // in a folder, Back goes up one folder
        assertTrue(d.waitForText("Music", 10000));
        // One Back inside a folder still leaves UpnpContent open, one level up.
        assertTrue(d.current() instanceof UpnpContent);
        d.backKey(); // at the top, Back leaves for the server list
        // pickSongs starts from the server list that the second Back reached.
        pickSongs("Test Tone B");
        d.click("Save list");
        d.type("upnplistname", "Tones");
        d.click("Save");
        assertTrue(toast("Playlist saved"));
        // radioPage clears ids 10 to 99 before each test, so the first saved playlist is stored as
        // radio/10.
        assertEquals("Tones", living.lists.get("radio/10").getString("description"));

        openMusic("Saved playlists on the device");
        assertTrue(d.waitForText("Tones", 10000));
        d.click("Tones");
        assertTrue(d.waitForText("Test Tone B", 10000));
        d.click("Test Tone B");
        assertTrue(d.waitFor(() -> living.state == 2 && living.listId == 10, 10000));
        // The device plays the song from the media server's URL, not through the phone.
        assertTrue(living.nowPlaying.getString("url").startsWith("http://127.0.0.31:8200/media/"));

        // A 4096-byte file of zeros, named .mp3, in external storage's music folder is enough for
        // the phone music list to show it.
        File music = new File(Environment.getExternalStorageDirectory(), "music");
        music.mkdirs();
        Files.write(new File(music, "holiday.mp3").toPath(), new byte[4096]);
        // Two steps back leave the playlist view for the radio page, where openMusic starts.
        d.backKey();
        d.backKey();
        openMusic("Music on this phone");
        assertTrue(d.waitForText("holiday.mp3", 5000));
        d.click("holiday.mp3");
        assertTrue(d.waitFor(() -> living.state == 2 && "http://127.0.0.1:1234/holiday.mp3".equals(living.nowPlaying.optString("url")), 10000));
    }

    /** The names of a device playlist's entries, as the device stand-in keeps them. */
    static String names(String key) throws Exception {
        // Joins entry names with ", " in list order; for entries "Test Tone A." and "Test Tone B."
        // it returns "Test Tone A., Test Tone B.".
        org.json.JSONArray l = living.lists.get(key).getJSONArray("stationlist");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.length(); i++) b.append(i == 0 ? "" : ", ").append(l.getJSONObject(i).getString("name"));
        return b.toString();
    }

    @Test
    public void upnpPlaylistCreateAddRemovePlay() throws Exception {
        openMusic("Saved playlists on the device");
        // Empty because radioPage cleared ids 10 to 99.
        assertTrue(d.waitForText("No playlists on the device yet.", 10000));
        d.click("New playlist");
        pickSongs("Test Tone A", "Test Tone B");
        d.click("Save list");
        d.type("upnplistname", "Mix");
        d.click("Save");
        assertTrue(toast("Playlist saved"));
        // Each stored name ends in a dot after the title, as the expected strings show.
        assertEquals("Test Tone A., Test Tone B.", names("radio/10"));

        openMusic("Saved playlists on the device");
        assertTrue(d.waitForText("Mix", 10000));
        d.click("Mix");
        assertTrue(d.waitForText("Test Tone B", 10000));
        d.click("Add songs");
        pickSongs("Quiet Minute");
        // After Add songs, Save writes into the opened list, so the key stays radio/10 and the new
        // song goes at the end.
        d.click("Save");
        assertTrue(toast("Playlist saved"));
        assertEquals("Test Tone A., Test Tone B., Quiet Minute.", names("radio/10"));

        openMusic("Saved playlists on the device");
        assertTrue(d.waitForText("Mix", 10000));
        d.click("Mix");
        assertTrue(d.waitForText("Test Tone A", 10000));
        d.longClick("Test Tone A");
        d.click("Remove song");
        d.click("Yes");
        // Removing Test Tone A leaves two entries in their old order.
        assertTrue(d.waitFor(() -> living.lists.get("radio/10").getJSONArray("stationlist").length() == 2, 5000));
        assertEquals("Test Tone B., Quiet Minute.", names("radio/10"));
        d.menu("Play all");
        // Play all starts at position 0, which is now Test Tone B.
        assertTrue(d.waitFor(() -> living.state == 2 && living.listId == 10 && living.pos == 0, 10000));
        assertEquals("Test Tone B.", living.nowPlaying.getString("name"));

        // a new list after "Add songs" is a list of its own
        d.backKey();
        d.backKey();
        openMusic("Saved playlists on the device");
        assertTrue(d.waitForText("Mix", 10000));
        d.click("New playlist");
        pickSongs("Quiet Minute");
        d.click("Save list");
        d.type("upnplistname", "Calm");
        d.click("Save");
        assertTrue(toast("Playlist saved"));
        // The second new list takes the next id, radio/11, and radio/10 is left as it was.
        assertEquals("Quiet Minute.", names("radio/11"));
        assertEquals("Test Tone B., Quiet Minute.", names("radio/10"));
    }
}
