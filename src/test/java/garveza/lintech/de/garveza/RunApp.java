package garveza.lintech.de.garveza;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-ins of stubs/ first, then the app's launcher activity under Robolectric, printing the screen, then
 * the user's steps (system property run.steps, ';'-separated), each followed by the new screen:
 * click:TEXT, longclick:TEXT, type:FIELD=TEXT (FIELD: the field's id name, hint or text), menu:TITLE, back, wait:MS,
 * wifi:home or wifi:off (the phone back on its home network, or Wi-Fi off), png:FILE.
 * Run: mvn -q test-compile exec:exec -Drun.steps='menu:Refresh;click:Kitchen'
 */
public final class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("run.steps", "").contains("png:")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        StandIns.startAll();
        Result r = new JUnitCore().run(Request.aClass(Screen.class));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void run() throws Exception {
            AppDriver.setScanResults(AppDriver.AIR);
            AppDriver app = AppDriver.start();
            app.idle(3000);
            System.out.println(app.screen());
            for (String step : System.getProperty("run.steps", "").split(";")) {
                if (step.isBlank()) continue;
                String arg = step.substring(step.indexOf(':') + 1);
                System.out.println("== " + step);
                if (step.startsWith("click:")) app.click(arg);
                else if (step.startsWith("longclick:")) app.longClick(arg);
                else if (step.startsWith("type:")) app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                else if (step.startsWith("menu:")) app.menu(arg);
                else if (step.equals("back")) { if (app.top() == app.current().getWindow().getDecorView()) app.backKey(); else app.back(); }
                else if (step.startsWith("wait:")) app.idle(Long.parseLong(arg));
                else if (step.equals("wifi:home")) AppDriver.setWifi(true);
                else if (step.equals("wifi:off")) AppDriver.setWifi(false);
                else if (step.startsWith("png:")) { app.png(arg); continue; }
                else throw new IllegalArgumentException("unknown step " + step);
                app.idle(1000);
                System.out.println(app.screen());
            }
        }
    }
}
