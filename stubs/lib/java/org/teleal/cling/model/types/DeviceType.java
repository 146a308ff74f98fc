// A plain stand-in for Cling's DeviceType, written from the app's callers; it is not the library.
// Read from "urn:<namespace>:device:<type>:<version>".
package org.teleal.cling.model.types;

public class DeviceType {

    private final String urn;

    public DeviceType(String urn) {
        this.urn = urn;
    }

    /** "MediaServer" for "urn:schemas-upnp-org:device:MediaServer:1". */
    public String getType() {
        String[] parts = urn.split(":");
        return parts.length > 3 ? parts[3] : urn;
    }

    @Override
    public String toString() {
        return urn;
    }
}
