package garveza.lintech.de.garveza;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.web.WebStandIns;

/**
 * The start: the stand-ins of stubs/ first, then the app's launcher activity under Robolectric, printing the screen, then
 * the user's steps (system property run.steps, ';'-separated), each followed by the new screen:
 * click:TEXT, longclick:TEXT, type:FIELD=TEXT (FIELD: the field's id name, hint or text), menu:TITLE, back, wait:MS,
 * scroll:TEXT, seek:NAME=F (NAME: the seek bar's content description or id name, F: 0..1), check:TEXT (the check box of
 * the row showing TEXT), drop:FROM=TO (after longclick:FROM), wifi:SSID (the phone joins that network of its scan list),
 * wifi:home or wifi:off (the phone back on its home network, or Wi-Fi off), png:FILE.
 * Run: mvn -q test-compile exec:exec -Drun.steps='menu:Refresh;click:Kitchen'
 */
public final class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("run.steps", "").contains("png:")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result r = new JUnitCore().run(Request.aClass(Screen.class));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = AppDriver.ShownPopupWindow.class)
    public static class Screen {
        @Test
        public void run() throws Exception {
            StandIns.startAll(); // in the app's sandbox, so that the phone's Wi-Fi can take devices off its air
            // the phone's own music: the media server stand-in's mp3 files
            File music = new File(Environment.getExternalStorageDirectory(), "music");
            music.mkdirs();
            org.json.JSONArray files = WebStandIns.data("mediaserver").getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                String name = files.getString(i).substring(files.getString(i).lastIndexOf('/') + 1);
                if (name.endsWith(".mp3")) Files.write(new File(music, name).toPath(), WebStandIns.mp3(8));
            }
            AppDriver.setScanResults(AppDriver.AIR);
            AppDriver app = AppDriver.start();
            app.idle(3000);
            System.out.println(app.screen());
            for (String step : System.getProperty("run.steps", "").split(";")) {
                if (step.isBlank()) continue;
                String arg = step.substring(step.indexOf(':') + 1);
                String key = arg.substring(0, Math.max(0, arg.indexOf('='))), value = arg.substring(arg.indexOf('=') + 1); // KEY=VALUE steps
                System.out.println("== " + step);
                if (step.startsWith("click:")) app.click(arg);
                else if (step.startsWith("longclick:")) app.longClick(arg);
                else if (step.startsWith("type:")) app.type(key, value);
                else if (step.startsWith("scroll:")) app.scrollTo(arg);
                else if (step.startsWith("seek:")) app.seek(key, Float.parseFloat(value));
                else if (step.startsWith("check:")) app.check(arg);
                else if (step.startsWith("drop:")) app.drop(key, value);
                else if (step.startsWith("menu:")) app.menu(arg);
                else if (step.equals("back")) { if (app.top() == app.current().getWindow().getDecorView()) app.backKey(); else app.back(); }
                else if (step.startsWith("wait:")) app.idle(Long.parseLong(arg));
                else if (step.equals("wifi:home")) AppDriver.join("HomeNet");
                else if (step.equals("wifi:off")) AppDriver.setWifi(false);
                else if (step.startsWith("wifi:")) AppDriver.join(arg);
                else if (step.startsWith("png:")) { app.png(arg); continue; }
                else throw new IllegalArgumentException("unknown step " + step);
                app.idle(1000);
                System.out.println(app.screen());
            }
        }
    }
}
