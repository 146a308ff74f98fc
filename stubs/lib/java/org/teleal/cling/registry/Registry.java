// A plain stand-in for Cling's Registry, written from the app's callers; it is not the library.
// It holds the remote devices found and tells the listeners about each new one.
package org.teleal.cling.registry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<String, RemoteDevice> devices = new ConcurrentHashMap<String, RemoteDevice>();
    private volatile boolean shutdown;

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    /** A device already known by its UDN is not reported again. Listeners hear one device at a time. */
    public synchronized void addDevice(RemoteDevice device) {
        if (shutdown || devices.putIfAbsent(device.getUdn(), device) != null) {
            return;
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void shutdown() {
        for (RegistryListener listener : listeners) {
            listener.beforeShutdown(this);
        }
        shutdown = true;
        devices.clear();
        for (RegistryListener listener : listeners) {
            listener.afterShutdown();
        }
    }
}
