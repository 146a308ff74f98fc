// A plain stand-in for Cling's LocalDevice, written from the app's callers; it is not the library.
// It only appears in RegistryListener's signatures; this stand-in hosts no local devices.
package org.teleal.cling.model.meta;

public class LocalDevice {
}
