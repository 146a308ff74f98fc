// A plain stand-in for Cling's RemoteService, written from the app's callers; it is not the library.
package org.teleal.cling.model.meta;

import java.net.URI;

import org.teleal.cling.model.types.ServiceType;

public class RemoteService {

    private final ServiceType serviceType;
    private final URI controlURI;

    public RemoteService(ServiceType serviceType, URI controlURI) {
        this.serviceType = serviceType;
        this.controlURI = controlURI;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /** The control URL's path (and query) on the device's host, as in the description. */
    public URI getControlURI() {
        return controlURI;
    }

    @Override
    public String toString() {
        return "(RemoteService) " + serviceType + ", Control: " + controlURI;
    }
}
