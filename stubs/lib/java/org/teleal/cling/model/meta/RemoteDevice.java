// A plain stand-in for Cling's RemoteDevice, written from the app's callers; it is not the library.
// A root device as read from its description. toString() names the description URL after
// "Descriptor: " and ends it with a comma, which the app reads the server's host and port from.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice {

    private final String udn;
    private final URL descriptorURL;
    private final DeviceType type;
    private final DeviceDetails details;
    private final RemoteService[] services;

    public RemoteDevice(String udn, URL descriptorURL, DeviceType type, DeviceDetails details, RemoteService[] services) {
        this.udn = udn;
        this.descriptorURL = descriptorURL;
        this.type = type;
        this.details = details;
        this.services = services;
    }

    public String getUdn() {
        return udn;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public RemoteService[] getServices() {
        return services;
    }

    @Override
    public String toString() {
        return "(RemoteDevice) UDN: " + udn + ", Descriptor: " + descriptorURL + ", Type: " + type;
    }
}
