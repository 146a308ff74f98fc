package garveza.lintech.de.garveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, as a phone would play it: grants the manifest's permissions as an install would, puts the phone on a
 * Wi-Fi network, starts the launcher activity and then the activities that the app starts, and takes a user's steps (tap
 * or long-press a text, type into a field, choose a menu item, press back). Used by the start command (RunApp) and the tests.
 */
public final class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final List<View> roots = new ArrayList<>();
    private static AppDriver last;

    /** Ends the app: each of its activities paused, stopped and destroyed, top first. */
    public void close() {
        while (!stack.isEmpty()) {
            try { stack.pop().pause().stop().destroy(); } catch (RuntimeException e) { System.out.println("close: " + e); }
        }
        roots.clear();
    }

    /** Starts the app from its launcher activity, on Wi-Fi "HomeNet". */
    public static AppDriver start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String[] wanted = ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (wanted != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        setWifi(true);
        // a device creates the manifest's providers at start; Robolectric leaves that to the host
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        if (last != null) last.close(); // a new start follows the end of the app's last run, as on a phone
        AppDriver d = last = new AppDriver();
        d.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), -1);
        d.idle(1500);
        return d;
    }

    /** Wi-Fi on (connected to "HomeNet") or off, as the phone's settings would switch it. */
    public static void setWifi(boolean on) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(on);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (on) shadowOf(info).setSSID("\"HomeNet\"");
        if (on) shadowOf(info).setBSSID(HOME_BSSID);
        // the phone's own address on that network (read by apps that serve files to a device), here on loopback
        if (on) shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The home network's access point; the phone's scan sees it and, by default, a new device's own access point. */
    public static final String HOME_BSSID = "a4:2b:b0:11:22:33";
    public static final String[] AIR = {"GarveZa_00000d", "00:17:91:00:00:0d", "[ESS]", "HomeNet", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"};

    /** The access points the phone's radio sees, as ssid, bssid, capabilities triples; a scan of the app reports them. */
    public static void setScanResults(String... ssidBssidCaps) {
        List<ScanResult> air = new ArrayList<>();
        for (int i = 0; i + 2 < ssidBssidCaps.length; i += 3) {
            ScanResult r = new ScanResult();
            r.SSID = ssidBssidCaps[i];
            r.BSSID = ssidBssidCaps[i + 1];
            r.capabilities = ssidBssidCaps[i + 2];
            r.level = -55;
            r.frequency = 2437;
            air.add(r);
        }
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(air);
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("starting " + cls.getSimpleName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.push(requestCode);
        roots.add(current().getWindow().getDecorView());
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Follows the app: starts what it started, closes what it finished, hands results back. */
    private void follow() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                launch(next.intent, next.requestCode);
                continue;
            }
            if (current().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                int code = requestCodes.pop();
                ShadowActivity sh = Shadow.extract(done.get());
                done.pause().stop().destroy();
                roots.remove(done.get().getWindow().getDecorView());
                if (code >= 0) shadowOf(current()).receiveResult(new Intent(done.getIntent()), sh.getResultCode(), sh.getResultIntent());
                stack.peek().start().resume();
                continue;
            }
            return;
        }
    }

    /** Lets the app work for about ms of real time: background requests, posted work, animations. */
    public void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (View root : roots) {
                if (root.isAttachedToWindow() && root.getWidth() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            follow();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ms for the condition, letting the app work meanwhile. */
    public boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** Waits up to ms for the text to show on the top window. */
    public boolean waitForText(String text, long ms) throws Exception {
        return waitFor(() -> findByText(top(), text) != null, ms);
    }

    /** The window on top: the last shown dialog, else the current activity's. */
    public View top() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        if (shown.isEmpty()) return current().getWindow().getDecorView();
        View top = shown.get(shown.size() - 1).getWindow().getDecorView();
        if (!roots.contains(top)) roots.add(top);
        return top;
    }

    /** Taps the device's row on the devices screen once discovery lists it, tapping Refresh while it is missing. */
    public void openDevice(String name) throws Exception {
        for (int i = 0; i < 3 && !waitForText(name, 10000); i++) menu("Refresh");
        click(name);
    }

    public void click(String text) throws Exception {
        touch(need(text), 50);
    }

    /** Taps a view the test found itself (e.g. a button whose label is a separate text). */
    public void click(View v) throws Exception {
        touch(v, 50);
    }

    public void longClick(String text) throws Exception {
        touch(need(text), 800);
    }

    /** Swipes the top window's scrolling views down, half a view at a time, until text is wholly in sight. */
    public void scrollTo(String text) throws Exception {
        for (int i = 0; i < 40 && findByText(top(), text) == null && scrollDown(top()); i++) idle(100);
        View v = need(text);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle(200);
    }

    private static boolean scrollDown(View v) {
        if (v.isShown() && v.canScrollVertically(1)) {
            if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(v.getHeight() / 2);
            else v.scrollBy(0, v.getHeight() / 2);
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (scrollDown(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** A finger down on v at (fx0, fy0) of its size, moved in steps to (fx1, fy1), lifted: a drag (a seek bar's thumb). */
    public void drag(View v, float fx0, float fy0, float fx1, float fy1) throws Exception {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            float f = i / 5f, x = at[0] + v.getWidth() * (fx0 + (fx1 - fx0) * f), y = at[1] + v.getHeight() * (fy0 + (fy1 - fy0) * f);
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (i == 5) root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(300);
    }

    /** Types into the EditText whose id name, hint or text is field. */
    public void type(String field, String text) throws Exception {
        EditText e = findEdit(top(), field);
        if (e == null) throw new IllegalArgumentException("no field " + field);
        e.requestFocus();
        e.setText(text);
        idle(100);
    }

    public void menu(String title) throws Exception {
        Toolbar t = findToolbar(current().getWindow().getDecorView());
        Menu m = t != null ? t.getMenu() : null;
        MenuItem item = null;
        for (int i = 0; m != null && i < m.size(); i++) if (title.contentEquals(m.getItem(i).getTitle())) item = m.getItem(i);
        if (item == null) throw new IllegalArgumentException("no menu item " + title);
        shadowOf(current()).clickMenuItem(item.getItemId());
        idle(300);
    }

    /** The back key: closes the dialog on top, else goes back in the current activity. */
    public void back() throws Exception {
        View top = top();
        if (top != current().getWindow().getDecorView()) {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getWindow().getDecorView() == top) d.onBackPressed();
        } else {
            current().onBackPressed();
        }
        idle(300);
    }

    /** The back key as the phone sends it (key down and up to the current activity), so onKeyDown overrides run. */
    public void backKey() throws Exception {
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    public void png(String file) throws Exception {
        View root = top();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("wrote " + file + " " + b.getWidth() + "x" + b.getHeight());
    }

    private View need(String text) {
        View v = findByText(top(), text);
        if (v == null) throw new IllegalArgumentException("no view with text " + text + "\n" + screen());
        return v;
    }

    /** A finger on the middle of v, through the window's root view, lifted after ms. */
    private void touch(View v, long ms) throws Exception {
        View root = v.getRootView();
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        float x = r.exactCenterX(), y = r.exactCenterY();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    static Toolbar findToolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = findToolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The shown view whose text, or content description for an image-only control, is text. */
    public static View findByText(View v, String text) {
        boolean match = (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && text.contentEquals(v.getContentDescription()));
        if (match && v.isShown() && v.getGlobalVisibleRect(new Rect())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static EditText findEdit(View v, String field) {
        if (v instanceof EditText && v.isShown()) {
            EditText e = (EditText) v;
            if (field.equals(idName(v).replace("#", "")) || (e.getHint() != null && field.contentEquals(e.getHint()))
                    || field.contentEquals(e.getText())) return e;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = findEdit(((ViewGroup) v).getChildAt(i), field);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** What is on screen: activity, toolbar title and menu, every visible text, each ViewPager's page, the dialog on top. */
    public String screen() {
        StringBuilder s = new StringBuilder("activity: " + current().getClass().getSimpleName() + "\n");
        Toolbar t = findToolbar(current().getWindow().getDecorView());
        if (t != null) {
            s.append("toolbar: ").append(t.getTitle()).append("   menu: [");
            for (int i = 0; i < t.getMenu().size(); i++) s.append(i == 0 ? "" : ", ").append(t.getMenu().getItem(i).getTitle());
            s.append("]\n");
        }
        View top = top();
        if (top != current().getWindow().getDecorView()) s.append("dialog on top:\n");
        print(top, s);
        return s.toString();
    }

    private static void print(View v, StringBuilder s) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r)) return;
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            s.append("  ViewPager").append(idName(v)).append(" page ").append(((ViewPager) v).getCurrentItem() + 1)
                    .append("/").append(((ViewPager) v).getAdapter().getCount()).append('\n');
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append("  ").append(v.getClass().getSimpleName()).append(idName(v)).append(" \"")
                    .append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), s);
        }
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { return ""; }
    }
}
