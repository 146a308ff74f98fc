/*
 * Runs an embedded NanoHTTPD server on port 1234 that answers every request with the same audio
 * stream. The server starts as soon as it is constructed. Each request, whatever its path or
 * parameters, opens the file named by MusicFolderContent.songName in the music folder of external
 * storage and sends it as a chunked audio/mpeg response.
 */
package garveza.lintech.de.garveza.serverdemo;

import garveza.lintech.de.garveza.upnp.MusicFolderContent;
import fi.iki.elonen.NanoHTTPD;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class MyServer extends NanoHTTPD {
    // Choose a port
    private static final int PORT = 1234;

    public MyServer() throws IOException {
        super(PORT);
        // Starting inside the constructor means any new MyServer begins listening at once; a port
        // already in use surfaces as the IOException.
        start();
        System.out.println("\nRunning! Point your browers to http://localhost:1234/ \n");
    }

    @Override
    public Response serve(String uri, Method method,
                          Map<String, String> headers,
                          Map<String, String> parms,
                          Map<String, String> files) {
        FileInputStream fis = null;
        try {
            // The path is rebuilt on every request, so a change to MusicFolderContent.songName
            // affects the next request. If opening fails, the stack trace is printed and fis is
            // still null when the response is built.
            fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/music/"+MusicFolderContent.songName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return newChunkedResponse(Response.Status.OK, "audio/mpeg",
                fis);

    }
}
