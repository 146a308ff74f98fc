package garveza.lintech.de.garveza.orientationsetting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen orientation rule of every screen: a phone (screen diagonal below 7 inches) stays in
 * portrait, a tablet turns with the device.
 */
public class OrientationSettings {
    Activity mActivity;
    WindowManager mWindowManager;

    public OrientationSettings(Activity activity, WindowManager windowManager) {
        mActivity = activity;
        mWindowManager = windowManager;
    }

    public void setOrientation() {
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        if (Math.sqrt(width * width + height * height) < 7) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
