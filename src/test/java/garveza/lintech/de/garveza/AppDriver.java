package garveza.lintech.de.garveza;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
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
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import java.util.function.Predicate;
import stubs.device.DeviceStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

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
    /** The network the app last asked the phone to join (WifiManager.enableNetwork), once the phone has joined it. */
    private Object joined;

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
        d.joined = shadowOf(wifi()).getLastEnabledNetwork();
        d.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), -1);
        d.idle(1500);
        return d;
    }

    /** Wi-Fi on (connected to "HomeNet") or off, as the phone's settings would switch it. */
    public static void setWifi(boolean on) {
        connect(on, "HomeNet", HOME_BSSID);
    }

    /**
     * The phone joins the network of the scan list named ssid. On a device's own access point (its BSSID is the device's
     * MAC) that device alone is on the phone's air, the other device stand-ins are off; on any other network all are on.
     */
    public static void join(String ssid) {
        ScanResult net = null;
        for (ScanResult r : wifi().getScanResults()) if (r.SSID.equals(ssid)) net = r;
        if (net == null) throw new IllegalArgumentException("no network " + ssid + " in the phone's scan list");
        connect(true, ssid, net.BSSID);
        String bssid = net.BSSID;
        List<DeviceStandIn> devices = StandIns.startAll();
        if (devices.stream().anyMatch(d -> d.mac.equalsIgnoreCase(bssid))) {
            for (DeviceStandIn d : devices) if (!d.mac.equalsIgnoreCase(bssid)) d.stop();
        } else {
            try {
                DeviceStandIn.startAll(); // those off the air back on it
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static void connect(boolean on, String ssid, String bssid) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(on);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (on) shadowOf(info).setSSID("\"" + ssid + "\"");
        if (on) shadowOf(info).setBSSID(bssid);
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
        android.util.Pair<Integer, Boolean> asked = shadowOf(wifi()).getLastEnabledNetwork();
        if (asked != null && asked != joined) { // the app had the phone join a network: it does, if that is on the air
            joined = asked;
            for (android.net.wifi.WifiConfiguration c : wifi().getConfiguredNetworks()) {
                String ssid = c.SSID == null ? "" : c.SSID.replace("\"", "");
                if (c.networkId == asked.first && wifi().getScanResults().stream().anyMatch(r -> r.SSID.equals(ssid))) join(ssid);
            }
        }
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

    /** The popup window (a drop-down list) that is open, or null. */
    private static PopupWindow openPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().isAttachedToWindow() ? popup : null;
    }

    /** The window on top: an open popup window, else the last shown dialog, else the current activity's. */
    public View top() {
        PopupWindow popup = openPopup();
        if (popup != null) {
            View top = popup.getContentView().getRootView();
            if (!roots.contains(top)) roots.add(top);
            return top;
        }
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

    /** Taps the view that shows text; where several do, the one that handles taps (a button rather than its label). */
    public void click(String text) throws Exception {
        touch(tappable(text), 50);
    }

    /** Taps a view the test found itself (e.g. a button whose label is a separate text). */
    public void click(View v) throws Exception {
        touch(v, 50);
    }

    public void longClick(String text) throws Exception {
        touch(tappable(text), 800);
    }

    private View tappable(String text) {
        List<View> found = new ArrayList<>();
        collect(top(), text, found);
        for (View v : found) if (v.isClickable() || v.isLongClickable()) return v;
        return need(text);
    }

    /** Taps the check box of the list row that shows text. */
    public void check(String text) throws Exception {
        for (View v = need(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            CompoundButton box = find(v, CompoundButton.class, b -> true);
            if (box != null) {
                click(box);
                return;
            }
            if (v.getParent() instanceof AdapterView || v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) break; // the row
        }
        throw new IllegalArgumentException("no check box beside " + text);
    }

    /** Scrolls v's page until the whole of v is in sight, as a user does before touching it. */
    public void inSight(View v) throws Exception {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle(200);
    }

    /** Puts the thumb of the seek bar whose content description or id name is name at fraction f of its track. */
    public void seek(String name, float f) throws Exception {
        AbsSeekBar bar = find(top(), AbsSeekBar.class, b -> name.equals(idName(b).replace("#", ""))
                || (b.getContentDescription() != null && name.contentEquals(b.getContentDescription())));
        if (bar == null) throw new IllegalArgumentException("no seek bar " + name + "\n" + screen());
        inSight(bar);
        // the finger down at that place and moved on the spot: a page that scrolls takes over a finger that travels
        if (bar.getHeight() > bar.getWidth()) { // a vertical bar: its top is the maximum
            drag(bar, 1, 0.5f, 1 - f, 0.5f, 1 - f);
        } else {
            float left = (float) bar.getPaddingLeft() / bar.getWidth(), x = left + (1 - left - (float) bar.getPaddingRight() / bar.getWidth()) * f;
            drag(bar, 1, x, 0.5f, x, 0.5f);
        }
    }

    /**
     * After a long-press on from, drops the held tile on to's place as the phone's drag and drop delivers it: every view
     * gets the drag's start; the finger, still on the held tile, then over the other one, sends locations (the view under
     * it gets ENTERED, the one it leaves EXITED); the view under it gets the drop with the data the app put on the drag (its
     * "position" extra, the held tile's place); all get the end.
     */
    public void drop(String from, String to) throws Exception {
        View held = need(from), target = need(to), tile = held;
        while (!(tile.getParent() instanceof AdapterView)) tile = (View) tile.getParent();
        AdapterView<?> list = (AdapterView<?>) tile.getParent();
        int pos = list.getPositionForView(held);
        // A drag near the list's edge scrolls it, frame by frame: frames come with the clock meanwhile, one each 16 ms as
        // on a phone (Robolectric's own frames, each at once, would run a scroll to a place it can't reach for ever).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        View root = current().getWindow().getDecorView();
        ClipData data = ClipData.newIntent("data", new Intent().putExtra("position", pos));
        root.dispatchDragEvent(at(held, tile).setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(data.getDescription()).build());
        root.dispatchDragEvent(at(held, tile).setAction(DragEvent.ACTION_DRAG_LOCATION).build());
        root.dispatchDragEvent(at(target, tile).setAction(DragEvent.ACTION_DRAG_LOCATION).build());
        root.dispatchDragEvent(at(target, tile).setAction(DragEvent.ACTION_DROP).setClipData(data).build());
        root.dispatchDragEvent(at(target, tile).setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
        idle(1000);
        if (list instanceof android.widget.AbsListView) ((android.widget.AbsListView) list).smoothScrollBy(0, 0); // a scroll left ends
        ShadowChoreographer.setPaused(false);
        idle(300);
    }

    /** A drag event at the middle of v, with the app's local state (the held tile). */
    private static DragEventBuilder at(View v, View tile) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return DragEventBuilder.newBuilder().setLocalState(tile).setX(at[0] + v.getWidth() / 2f).setY(at[1] + v.getHeight() / 2f);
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
        drag(v, 5, fx0, fy0, fx1, fy1);
    }

    private void drag(View v, int steps, float fx0, float fy0, float fx1, float fy1) throws Exception {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps; i++) {
            float f = (float) i / steps, x = at[0] + v.getWidth() * (fx0 + (fx1 - fx0) * f), y = at[1] + v.getHeight() * (fy0 + (fy1 - fy0) * f);
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (i == steps) root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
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
        if (openPopup() != null) {
            openPopup().dismiss();
        } else if (top != current().getWindow().getDecorView()) {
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
        List<View> found = new ArrayList<>();
        collect(v, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every shown view under v whose text or content description is text, in drawing order. */
    private static void collect(View v, String text, List<View> found) {
        boolean match = (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && text.contentEquals(v.getContentDescription()));
        if (match && v.isShown() && v.getGlobalVisibleRect(new Rect())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** The first shown view under v of that type that passes the test. */
    static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && v.isShown() && test.test(type.cast(v))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type, test);
            if (f != null) return f;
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

    /**
     * What is on screen: activity, toolbar title and menu, every visible text (and an image button's description), each
     * seek bar's position, each check box's state, each ViewPager's page, the dialog or drop-down list on top.
     */
    public String screen() {
        StringBuilder s = new StringBuilder("activity: " + current().getClass().getSimpleName() + "\n");
        Toolbar t = findToolbar(current().getWindow().getDecorView());
        if (t != null) {
            s.append("toolbar: ").append(t.getTitle()).append("   menu: [");
            for (int i = 0; i < t.getMenu().size(); i++) s.append(i == 0 ? "" : ", ").append(t.getMenu().getItem(i).getTitle());
            s.append("]\n");
        }
        View top = top();
        if (top != current().getWindow().getDecorView()) s.append(openPopup() != null ? "drop-down list on top:\n" : "dialog on top:\n");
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
        String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !state.isEmpty())) {
            s.append("  ").append(v.getClass().getSimpleName()).append(idName(v)).append(state).append(" \"")
                    .append(((TextView) v).getText()).append("\"\n");
        }
        if (!(v instanceof TextView) && !(v instanceof AbsSeekBar) && v.isClickable() && v.getContentDescription() != null) {
            s.append("  ").append(v.getClass().getSimpleName()).append(idName(v)).append(" \"").append(v.getContentDescription()).append("\"\n");
        }
        if (v instanceof AbsSeekBar) {
            AbsSeekBar bar = (AbsSeekBar) v;
            s.append("  ").append(v.getClass().getSimpleName()).append(idName(v))
                    .append(v.getContentDescription() == null ? "" : " \"" + v.getContentDescription() + "\"")
                    .append(" at ").append(bar.getProgress()).append(" of ").append(bar.getMin()).append("..").append(bar.getMax()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), s);
        }
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { return ""; }
    }

    /**
     * A popup window (a spinner's drop-down list) shown in a window of its own, as on a phone; Robolectric's own shadow
     * only records it. The start command runs with it.
     */
    @Implements(PopupWindow.class)
    public static class ShownPopupWindow extends ShadowPopupWindow {
        @RealObject private PopupWindow real;

        @Implementation
        @Override
        protected void invokePopup(WindowManager.LayoutParams p) {
            super.invokePopup(p);
            reflector(Real.class, real).invokePopup(p);
        }

        @ForType(PopupWindow.class)
        interface Real {
            @Direct
            void invokePopup(WindowManager.LayoutParams p);
        }
    }
}
