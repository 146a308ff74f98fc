package garveza.lintech.de.garveza.apis;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multiroom requests of the device list. path is "songcast/sender.action" or
 * "songcast/receiver.action" as the caller passes it; volumes go to sound.action. Every method
 * blocks, so it runs from doInBackground, and returns the reply with its lines joined, or null when
 * the request fails. status_State and getVoulumeConfig return "sockettimeout" instead when the
 * device does not answer, so that the caller drops the row and the search still finishes.
 */
public class MultiRoomMethods {
    Context mContext;

    public MultiRoomMethods(Context context, Activity activity) {
        mContext = context;
    }

    /**
     * kind is "sender" or "receiver". A sender replies enabled, uuid and groupname; a receiver
     * replies state and the uuid of the sender it follows.
     */
    public String status_State(String ip, String api, String path, String kind) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("STATUS " + kind, ip);
        return post(ip, api, path, object, true);
    }

    /**
     * action is "enable" (mode "0") or "disable" (mode "-1").
     */
    public String senderEnable_Disable(String ip, String api, String path, String action, String mode, String groupname) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            object.put("mode", Integer.parseInt(mode));
            object.put("groupname", groupname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(ip, api, path, object, false);
    }

    public String setGroupName(String ip, String api, String path, String name) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "setgroupname");
            object.put("groupname", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(ip, api, path, object, false);
    }

    /**
     * action is "link" with the sender's uuid, or "unlink" with null.
     */
    public String recieverLink_UnLInk(String ip, String api, String path, String action, String senderUuid) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            if (senderUuid != null) {
                object.put("sender", senderUuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(ip, api, path, object, false);
    }

    public String getVoulumeConfig(String ip, String api) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "getmastervol");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(ip, api, "sound.action", object, true);
    }

    public String setVolConfig(String ip, String api, String volume) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "setmastervol");
            object.put("volume", Integer.parseInt(volume));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(ip, api, "sound.action", object, false);
    }

    private String post(String ip, String api, String path, JSONObject object, boolean markTimeout) {
        try {
            return new ConnectionGarveza(mContext).post(ip, api, path, object.toString());
        } catch (IOException e) {
            Log.e("MultiRoom " + path, ip + " " + e);
            if (markTimeout && (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof NoRouteToHostException)) {
                return "sockettimeout";
            }
            return null;
        }
    }
}
