// A plain stand-in for Cling's ServiceType, written from the app's callers; it is not the library.
// Read from "urn:<namespace>:service:<type>:<version>".
package org.teleal.cling.model.types;

public class ServiceType {

    private final String urn;

    public ServiceType(String urn) {
        this.urn = urn;
    }

    /** "ContentDirectory" for "urn:schemas-upnp-org:service:ContentDirectory:1". */
    public String getType() {
        String[] parts = urn.split(":");
        return parts.length > 3 ? parts[3] : urn;
    }

    @Override
    public String toString() {
        return urn;
    }
}
