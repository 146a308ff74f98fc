// A plain stand-in for Cling's AndroidUpnpServiceConfiguration, written from the app's callers; it
// is not the library. The library picks the Wi-Fi interface; the UPnP servers this app meets here
// (stand-ins) answer on the loopback interface, so the search goes out on 127.0.0.1.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.teleal.cling.UpnpServiceConfiguration;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
    }

    @Override
    public InetAddress getSearchInterface() {
        return InetAddress.getLoopbackAddress();
    }
}
