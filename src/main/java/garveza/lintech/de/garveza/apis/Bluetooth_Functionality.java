/*
 * Three AsyncTasks each build a JSON body with an "action" on the worker thread, send it through
 * the shared post helper and turn the reply into a listener call on the main thread. All three use
 * the host and API level read once in the constructor, so values saved later are not seen by an
 * existing instance. Each listener field holds one listener, which the next setter call replaces.
 * A failed request gives null, which the status and properties tasks drop without calling a
 * listener.
 */
package garveza.lintech.de.garveza.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetooth of the current device (PREF_DEV_INFO "IP", PREF_DYNAMIC_API "API") through
 * bluetooth.action. The tasks report to the listeners in onPostExecute, so listeners set right
 * after execute still get the result.
 */
public class Bluetooth_Functionality {
    Context mContext;
    String mHost, mApi;
    BluetoothStatusListener statusListener;
    BluetoothPropertyChangeListener propertyChangeListener;
    GetPropertyListener propertyListener;

    public interface BluetoothStatusListener {
        void bluetoothStatus(boolean isOn);
    }

    public interface BluetoothPropertyChangeListener {
        /**
         * Receives the discoverable and timeout flags that the task itself sent, not values read
         * from the reply.
         */
        void propertyChanged(boolean isDiscoverable, boolean isTimeoutStatus);
    }

    public interface GetPropertyListener {
        /**
         * Each argument is the reply's field as text, or null when that field is missing.
         */
        void propertiesGot(String timeout, String discoverable);
    }

    public Bluetooth_Functionality(Context context) {
        mContext = context;
        // When nothing was saved under these keys, the field stays null.
        mHost = context.getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE).getString("IP", null);
        mApi = context.getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
    }

    public void setBluetoothStatusListener(BluetoothStatusListener listener) {
        statusListener = listener;
    }

    public void setPropertyChangedListener(BluetoothPropertyChangeListener listener) {
        propertyChangeListener = listener;
    }

    public void setPropertyGotListener(GetPropertyListener listener) {
        propertyListener = listener;
    }

    /**
     * Reads "enabled" and hands it to the status listener.
     */
    public class BluetoothStatus extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            JSONObject object = new JSONObject();
            try {
                object.put("action", "status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return post(object);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply that is not JSON or has no usable "enabled" throws JSONException, which is
            // only printed, so the listener is not called.
            if (s != null && statusListener != null) {
                try {
                    statusListener.bluetoothStatus(new JSONObject(s).getBoolean("enabled"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * strings: action "getproperties" or "setproperties", discoverable, timeout ("true", "false" or
     * "null" for get), discoverable timeout and pairable timeout in seconds.
     */
    public class BluetoothProperties extends AsyncTask<String, String, String> {
        String action;
        boolean discoverable, timeout;

        @Override
        protected String doInBackground(String... strings) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "null" and
            // any other text become false. The values are kept in fields because onPostExecute
            // reports them back after a successful set.
            action = strings[0];
            discoverable = Boolean.parseBoolean(strings[1]);
            timeout = Boolean.parseBoolean(strings[2]);
            JSONObject object = new JSONObject();
            try {
                object.put("action", action);
                if (action.equals("setproperties")) {
                    object.put("discoverable", discoverable);
                    object.put("timeout", timeout);
                    // strings[3] and strings[4] must be decimal integers; they are read only for
                    // setproperties, so a get call can pass just three strings.
                    object.put("discoverabletimeout", Integer.parseInt(strings[3]));
                    object.put("pairabletimeout", Integer.parseInt(strings[4]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return post(object);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            try {
                JSONObject js = new JSONObject(s);
                // A get reply goes to the listener without any returncode check. Any other action
                // calls back only on "success", and a reply without returncode throws and is
                // printed. For example, a set with "true" and "false" that succeeds calls
                // propertyChanged(true, false).
                if (action.equals("getproperties")) {
                    if (propertyListener != null) {
                        propertyListener.propertiesGot(js.optString("timeout", null), js.optString("discoverable", null));
                    }
                } else if (js.getString("returncode").equals("success") && propertyChangeListener != null) {
                    propertyChangeListener.propertyChanged(discoverable, timeout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * strings[0] is "enable" or "disable"; the reply is only logged.
     */
    public class EnableDisableBluetooth extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            JSONObject object = new JSONObject();
            try {
                object.put("action", strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return post(object);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Concatenating with an empty string lets a null reply be logged as the text "null".
            Log.d("Bluetooth enable", "" + s);
        }
    }

    /**
     * Blocks on the calling thread, so it is called only from doInBackground. An IOException is
     * logged and turned into null, the failure value that the tasks check for.
     */
    String post(JSONObject object) {
        try {
            return new ConnectionGarveza(mContext).post(mHost, mApi, "bluetooth.action", object.toString());
        } catch (IOException e) {
            Log.e("Bluetooth", "" + e);
            return null;
        }
    }
}
