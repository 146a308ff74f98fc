// A plain stand-in for Cling's UpnpServiceImpl, written from the app's callers; it is not the
// library. A registry and a control point that searches over SSDP; no local devices, no eventing.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {

    private final Registry registry = new Registry();
    private final ControlPoint controlPoint;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        controlPoint = new ControlPoint(configuration, registry);
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public void shutdown() {
        controlPoint.stop();
        registry.shutdown();
    }
}
