// A plain stand-in for Cling's UpnpServiceConfiguration, written from the app's callers; it is not
// the library. It says only which local address the SSDP search goes out on.
package org.teleal.cling;

import java.net.InetAddress;

public interface UpnpServiceConfiguration {

    InetAddress getSearchInterface();
}
