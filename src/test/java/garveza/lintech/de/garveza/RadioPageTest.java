package garveza.lintech.de.garveza;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RadioPageTest {
    private static List<DeviceStandIn> devices;

    @BeforeClass
    public static void standIns() {
        devices = StandIns.startAll();
    }

    static ViewPager pager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { ViewPager p = pager(((ViewGroup) v).getChildAt(i)); if (p != null) return p; }
        return null;
    }

    @Test
    public void explore() throws Exception {
        AppDriver app = AppDriver.start();
        File cmd = new File("/tmp/radio-scratch/cmd");
        int n = 0;
        while (true) {
            if (!cmd.exists()) { app.idle(200); continue; }
            String text = new String(Files.readAllBytes(cmd.toPath())).trim();
            cmd.delete();
            StringBuilder out = new StringBuilder();
            java.io.PrintStream old = System.out;
            for (String what : text.split("\n")) {
                if (what.equals("quit")) return;
                try {
                    if (what.startsWith("click:")) app.click(what.substring(6));
                    else if (what.startsWith("long:")) app.longClick(what.substring(5));
                    else if (what.startsWith("wait:")) out.append("waited " + app.waitForText(what.substring(5), 8000) + "\n");
                    else if (what.startsWith("menu:")) app.menu(what.substring(5));
                    else if (what.startsWith("type:")) { String a = what.substring(5); app.type(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1)); }
                    else if (what.equals("back")) app.back();
                    else if (what.startsWith("idle:")) app.idle(Long.parseLong(what.substring(5)));
                    else if (what.startsWith("page:")) { pager(app.current().getWindow().getDecorView()).setCurrentItem(Integer.parseInt(what.substring(5))); app.idle(500); }
                    else if (what.equals("restart")) app = AppDriver.start();
                    else if (what.equals("dev")) { DeviceStandIn d = devices.get(0); out.append("REQ " + d.requests + "\nLISTS " + d.lists + "\nvol " + d.volume + " state " + d.state + " now " + d.nowPlaying + " fav " + d.favouriteStation + " favlist " + d.favouriteList + " fw " + d.firmware + "\n"); d.requests.clear(); }
                } catch (Throwable t) { java.io.StringWriter sw = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(sw)); out.append("STEP FAIL " + what + " " + sw.toString().substring(0, Math.min(3000, sw.toString().length())) + "\n"); }
                out.append("== " + what + "\n" + app.screen() + "\n");
            }
            Files.write(new File("/tmp/radio-scratch/out" + (++n)).toPath(), out.toString().getBytes());
            new File("/tmp/radio-scratch/out" + n).renameTo(new File("/tmp/radio-scratch/done" + n));
        }
    }
}
