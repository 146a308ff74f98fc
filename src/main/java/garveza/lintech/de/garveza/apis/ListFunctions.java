/*
 * Sends favourite-playlist and favourite-station requests, each as a POST of a small JSON object
 * with an "action" field to the "radio.action" endpoint. Every static method gets a connection
 * from the shared ConnectionGarveza using the caller's username and apikey, writes the JSON body,
 * then reads the whole reply into one String. Only the constructor sets that shared connection, so
 * a ListFunctions must be built before any call, or each method returns null. Failures are printed
 * or swallowed, and they also show up as a null return.
 */
package garveza.lintech.de.garveza.apis;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods are static, but they depend on an instance being constructed first, because
 * construction is what sets mainconnection.
 */
public class ListFunctions {
    Context mContext;
    /**
     * Static, so one connection helper serves all instances; each new ListFunctions replaces it
     * with one built from the newest context.
     */
    static ConnectionGarveza mainconnection;

    public ListFunctions(Context context) {
        mContext = context;
         // Without this assignment every static request below skips its work and returns null.
         mainconnection = new ConnectionGarveza(mContext);

    }

    //------- Set  favourite Playlist ---------------------
    public static String setfavouriteList(int Lid, String username, String apikey) {
        // Stays null on any failure, so callers get null for no connection, a thrown exception or
        // a swallowed read error; an empty reply body gives "" instead.
        String line = null;
        if (mainconnection != null) {
            // The body must be written before getInputStream is called, because the request is
            // sent at that point and only then can the reply be read.
            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {
                DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
                JSONObject obj = new JSONObject();
                obj.put("action", "setfavouriteplaylist");
                // For Lid 7 the body becomes {"action":"setfavouriteplaylist","listid":7}.
                obj.put("listid", Lid);

                // writeBytes emits only the low eight bits of each char; that is enough here
                // because the body holds only ASCII keys, the action name and a number.
                wr.writeBytes(obj.toString());

                // Logs the request body sent, not the server's reply.
                Log.w("SET FAV STAT", obj.toString());

                // For an HTTP error status getInputStream throws IOException, which lands in the
                // catch below and leaves line null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));

                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    // readLine drops line terminators, so a reply of two lines such as "{" and "}"
                    // comes back joined as "{}".
                    while ((current = reader.readLine()) != null) {
                        b.append(current);
                    }
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    // Runs whether or not reading succeeded, so the reader is closed before the
                    // result is returned.
                    reader.close();
                    urlconnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlconnection.disconnect();
            }
        }
        return line;
    }


    // ----------- Get favourite Playlist ---------------------
    public static String getfavouriteList(String username, String apikey) {
        // Follows the same request-and-read pattern as setfavouriteList; only the action differs,
        // and no list id is sent.
        String line = null;
        if (mainconnection != null) {
            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {

                DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
                JSONObject obj = new JSONObject();
                // The body carries only the action; username and apikey reach the request only
                // through startNormalConnection.
                obj.put("action", "getfavouriteplaylist");
                wr.writeBytes(obj.toString());
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));

                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    while ((current = reader.readLine()) != null) {
                        b.append(current);
                    }
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    reader.close();
                    urlconnection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlconnection.disconnect();
            }
        }
        return line;
    }

    // ------- Get  favourite Radio ---------------------
    public static String getfavouriteStation(String username, String apikey) {
        // Returns the raw reply text, so any parsing into a station is up to the caller.
        String line = null;
        if (mainconnection != null) {
            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {

                DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
                JSONObject obj = new JSONObject();
                // The body is exactly {"action":"getfavouritestation"}.
                obj.put("action", "getfavouritestation");
                wr.writeBytes(obj.toString());
                // Closing the stream ends the request body before the reply is requested.
                wr.close();
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));

                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    while ((current = reader.readLine()) != null) {
                        b.append(current);
                    }
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    reader.close();
                    urlconnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlconnection.disconnect();
            }
        }
        return line;

    }

    //---------------- Set favourite Radio ----------------------------------------
    public static String setFavouriteStation(String username, String apikey, String StationName, String StationURL) {
        // Unlike the DataOutputStream methods, this one writes and reads as UTF-8, so station
        // names and URLs outside ASCII keep their characters.
        String line = null;
        if (mainconnection != null) {

            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlconnection.getOutputStream(), "UTF-8"));
                JSONObject obj = new JSONObject();
                JSONObject station = new JSONObject();

                station.put("name", StationName);
                station.put("url", StationURL);

                obj.put("action", "setfavouritestation");
                // Nests the station object: name "Jazz" and url "u" give
                // {"action":"setfavouritestation","station":{"name":"Jazz","url":"u"}}.
                obj.put("station", station);

                writer.write(obj.toString());
                // Flushing before close pushes the buffered JSON out to the connection before the
                // reply is requested.
                writer.flush();
                writer.close();

                // Decodes the reply as UTF-8 to match the encoding used for the request.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));

                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    while ((current = rd.readLine()) != null) {
                        b.append(current);
                    }
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    rd.close();
                    urlconnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                urlconnection.disconnect();
            }

        }
        return line;
    }

    //------- undo  favourite Radio  ---------------------
    public static String unSetFavouriteStation(String username, String apikey) {
        // Sends the same action as setFavouriteStation, but with no station object; that missing
        // object is the only difference between the two requests.
        String line = null;
        if (mainconnection != null) {

            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlconnection.getOutputStream(), "UTF-8"));
                JSONObject obj = new JSONObject();
                // The body is exactly {"action":"setfavouritestation"}.
                obj.put("action", "setfavouritestation");
                writer.write(obj.toString());
                writer.flush();
                writer.close();

                // Like setFavouriteStation, this method writes and reads as UTF-8, unlike the
                // DataOutputStream methods.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));

                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    while ((current = reader.readLine()) != null) {
                        b.append(current);
                    }
                    // Holds the joined reply lines, or stays null if reading threw, because the
                    // catch above ignores the exception.
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    reader.close();
                    urlconnection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlconnection.disconnect();
            }
        }
        return line;
    }

    /**
     * Sends setfavouriteplaylist without a listid, so the request is setfavouriteList's with the
     * id left out; it also logs any reply it gets.
     */
    public static String unSetfavouriteList(String username, String apikey) {
        String line = null;

        if (mainconnection != null) {
            // Makes HTTP request

            HttpURLConnection urlconnection = mainconnection.startNormalConnection(username, apikey, "radio.action");

            try {
                DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
                JSONObject obj = new JSONObject();
                // The body is exactly {"action":"setfavouriteplaylist"}.
                obj.put("action", "setfavouriteplaylist");
                wr.writeBytes(obj.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));


                try {
                    StringBuilder b = new StringBuilder();
                    String current;
                    while ((current = reader.readLine()) != null) {
                        b.append(current);
                    }
                    line = b.toString();
                } catch (Exception e) {
                } finally {
                    reader.close();
                    urlconnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlconnection.disconnect();
            }

            // The null check skips logging when there was no connection or the request or read
            // failed.
            if (line != null) {
                Log.d("UNDO FAV LIST", line);
            }

        }

        // Returns the reply text, or null under the same conditions as the other methods.
        return line;
    }
}
