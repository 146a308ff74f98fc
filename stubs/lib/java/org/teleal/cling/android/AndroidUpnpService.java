// A plain stand-in for Cling's AndroidUpnpService, written from the app's callers; it is not the
// library. The app only declares a field of this type and never calls it, so it has no members.
package org.teleal.cling.android;

public interface AndroidUpnpService {
}
