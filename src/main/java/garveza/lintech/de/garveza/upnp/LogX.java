/*
 * Writes a string to the debug log in pieces of at most 2000 characters each, all under the same
 * tag.
 */
package garveza.lintech.de.garveza.upnp;

import android.util.Log;

class LogX {
    public static void d(String TAG, String s) {
        int maxLogSize = 2000;
        // For a 4000-character string the loop runs i = 0, 1, 2, and the last pass logs an empty
        // piece.
        for(int i = 0; i <= s.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > s.length() ? s.length() : end;
            Log.d(TAG, s.substring(start, end));
        }
    }
}
