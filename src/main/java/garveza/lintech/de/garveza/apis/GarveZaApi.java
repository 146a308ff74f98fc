package garveza.lintech.de.garveza.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the settings screens to the current device: PREF_DEV_INFO "IP" and
 * PREF_DYNAMIC_API "API", as saved when the device was opened. Every method blocks, so it runs
 * from doInBackground, and returns the reply with its lines joined, or null when the request
 * fails.
 */
public class GarveZaApi {
    Context mContext;
    String mHost, mApi;

    public GarveZaApi(Context context) {
        mContext = context;
        mHost = context.getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE).getString("IP", null);
        mApi = context.getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
    }

    /**
     * Posts the caller's body, {"action":"getapmode"} or {"action":"setapmode","ssid":...}, to path.
     */
    public String requestApMode(String label, String json, String path) {
        Log.d(label, json);
        return post(path, json);
    }

    public String getList(int listid) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "getplaylist");
            object.put("listid", listid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("radio.action", object.toString());
    }

    /**
     * Saves stations as list listid named name. A null list is sent as an empty stationlist.
     */
    public String savePlayList(String name, List<Station> stations, int listid) {
        JSONObject object = new JSONObject();
        JSONObject playlist = new JSONObject();
        JSONArray stationlist = new JSONArray();
        try {
            if (stations != null) {
                for (Station s : stations) {
                    JSONObject station = new JSONObject();
                    station.put("name", s.stationName);
                    station.put("url", s.stationUrl);
                    station.put("image", s.stationImage);
                    station.put("id", s.stationID);
                    stationlist.put(station);
                }
            }
            playlist.put("description", name);
            playlist.put("stationlist", stationlist);
            object.put("action", "saveplaylist");
            object.put("listid", listid);
            object.put("playlist", playlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("radio.action", object.toString());
    }

    /**
     * action "get" reads the output channel, "set" sends channel: 0 stereo, 1 left, 2 right,
     * 3 mono.
     */
    public String getSetChannel(String action, int channel) {
        JSONObject object = new JSONObject();
        try {
            if (action.equals("get")) {
                object.put("action", "getchannel");
            } else {
                object.put("action", "setchannel");
                object.put("channel", channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("sound.action", object.toString());
    }

    public String getMasterVol() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "getmastervol");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("sound.action", object.toString());
    }

    public String setMasterVol(int volume) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "setmastervol");
            object.put("volume", volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("sound.action", object.toString());
    }

    /**
     * Status tone volume: action "get" reads it, "set" sends value.
     */
    public String setGetVolConfig(String value, String action) {
        JSONObject object = new JSONObject();
        try {
            if (action.equals("get")) {
                object.put("action", "getstatusvol");
            } else {
                object.put("action", "setstatusvol");
                object.put("volume", Integer.parseInt(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("sound.action", object.toString());
    }

    /**
     * action "get" reads the equalizer's name and ten band values, "set" sends them.
     */
    public String getSetEqualizer(String action, String name, int[] preset) {
        JSONObject object = new JSONObject();
        try {
            if (action.equals("get")) {
                object.put("action", "getequalizer");
            } else {
                JSONArray settings = new JSONArray();
                for (int value : preset) {
                    settings.put(value);
                }
                object.put("action", "setequalizer");
                object.put("name", name);
                object.put("settings", settings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post("sound.action", object.toString());
    }

    private String post(String path, String body) {
        try {
            return new ConnectionGarveza(mContext).post(mHost, mApi, path, body);
        } catch (IOException e) {
            Log.e("GarveZaApi " + path, "" + e);
            return null;
        }
    }
}
