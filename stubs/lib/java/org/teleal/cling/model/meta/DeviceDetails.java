// A plain stand-in for Cling's DeviceDetails, written from the app's callers; it is not the library.
package org.teleal.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
