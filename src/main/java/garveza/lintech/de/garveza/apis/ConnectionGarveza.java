package garveza.lintech.de.garveza.apis;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the POST connection every device request goes through. host is stored with its leading
 * slash ("/a.b.c.d"), api is the device's level such as "v18" and path the endpoint such as
 * "radio.action". The connection is not yet connected: callers write the JSON body into
 * getOutputStream and then read getInputStream. A device that does not answer ends in a
 * SocketTimeoutException there.
 */
public class ConnectionGarveza {
    Context mContext;
    static final int CONNECT_TIMEOUT = 3000, READ_TIMEOUT = 10000;

    public ConnectionGarveza(Context context) {
        mContext = context;
    }

    public HttpURLConnection startNormalConnection(String host, String api, String path) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http:/" + host + ":" + 8989 + "/api/" + api + "/" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
        } catch (IOException e) {
            Log.e("ConnectionGarveza", "cannot open " + host + " " + path, e);
        }
        return connection;
    }

    /** POSTs body (written as UTF-8: names and SSIDs may hold non-ASCII text) and returns the reply's lines joined. */
    String post(String host, String api, String path, String body) throws IOException {
        HttpURLConnection connection = startNormalConnection(host, api, path);
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            try {
                writer.write(body);
                writer.flush();
            } finally {
                writer.close();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
