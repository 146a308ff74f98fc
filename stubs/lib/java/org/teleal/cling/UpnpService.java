// A plain stand-in for Cling's UpnpService (org.teleal.cling), written from the app's callers; it
// is not the library.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();

    /** Ends the search and tells the registry's listeners. */
    void shutdown();
}
