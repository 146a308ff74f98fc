package garveza.lintech.de.garveza;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RadioDirectoryTest {
    private static List<DeviceStandIn> devices;

    @BeforeClass
    public static void standIns() {
        devices = StandIns.startAll();
    }

    void step(AppDriver app, String what) throws Exception {
        try {
            if (what.startsWith("click:")) app.click(what.substring(6));
            else if (what.startsWith("long:")) app.longClick(what.substring(5));
            else if (what.startsWith("wait:")) app.waitForText(what.substring(5), 8000);
            else if (what.startsWith("menu:")) app.menu(what.substring(5));
            else if (what.equals("back")) app.back();
            else if (what.equals("dump")) dump(app.top(), "");
            else if (what.startsWith("scroll:")) app.scrollTo(what.substring(7));
            else if (what.startsWith("check:")) tap(app, checkBoxOf(app, what.substring(6)));
            else if (what.startsWith("drag:")) app.drag(app.top().findViewById(app.current().getResources().getIdentifier(what.substring(5), "id", app.current().getPackageName())), 0.5f, 0.5f, 0.8f, 0.5f);
            else if (what.startsWith("toast")) System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            else if (what.startsWith("tapid:")) tap(app, app.top().findViewById(app.current().getResources().getIdentifier(what.substring(6), "id", app.current().getPackageName())));
            else if (what.startsWith("idle:")) app.idle(Long.parseLong(what.substring(5)));
        } catch (Throwable t) { System.out.println("STEP FAIL " + what + " " + t); }
        System.out.println("== " + what + "\n" + app.screen());
    }

    static void dump(android.view.View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + AppDriver.idName(v) + " h=" + v.getHeight() + " y=" + v.getTop() + " shown=" + v.isShown() + " canV=" + v.canScrollVertically(1) + (v instanceof android.widget.TextView ? " " + ((android.widget.TextView) v).getText() : ""));
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    /** The check box in the row that shows text. */
    static android.view.View checkBoxOf(AppDriver app, String text) {
        android.view.View v = AppDriver.findByText(app.top(), text);
        while (v.getParent() instanceof android.view.ViewGroup) {
            v = (android.view.View) v.getParent();
            android.view.View c = find(v);
            if (c != null) return c;
        }
        return null;
    }

    static android.view.View find(android.view.View v) {
        if (v instanceof android.widget.CheckBox && v.isShown()) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** A finger on the middle of v (a control whose label beside it is not itself clickable). */
    static void tap(AppDriver app, android.view.View v) throws Exception {
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        app.idle(300);
    }

    @Test
    public void explore() throws Exception {
        AppDriver app = AppDriver.start();
        java.io.File cmd = new java.io.File("/tmp/directory-scratch/cmd");
        int n = 0;
        while (true) {
            if (!cmd.exists()) { app.idle(200); continue; }
            String text = new String(java.nio.file.Files.readAllBytes(cmd.toPath())).trim();
            cmd.delete();
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            java.io.PrintStream old = System.out;
            System.setOut(new java.io.PrintStream(buf, true));
            for (String what : text.split("\n")) {
                if (what.equals("quit")) { System.setOut(old); return; }
                if (what.equals("restart")) app = AppDriver.start();
                else if (what.equals("dev")) { DeviceStandIn d = devices.get(0); System.out.println("REQ " + d.requests + "\nLISTS " + d.lists + "\nvol " + d.volume + " state " + d.state + " now " + d.nowPlaying); d.requests.clear(); }
                else if (what.startsWith("type:")) { String a = what.substring(5); app.type(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1)); System.out.println(app.screen()); }
                else step(app, what);
            }
            System.setOut(old);
            java.nio.file.Files.write(new java.io.File("/tmp/directory-scratch/out" + (++n)).toPath(), buf.toByteArray());
            new java.io.File("/tmp/directory-scratch/out" + n).renameTo(new java.io.File("/tmp/directory-scratch/done" + n));
        }
    }
}
