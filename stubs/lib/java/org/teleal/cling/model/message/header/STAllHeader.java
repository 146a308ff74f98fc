// A plain stand-in for Cling's STAllHeader, written from the app's callers; it is not the library.
// The search target "ssdp:all": every device and service answers.
package org.teleal.cling.model.message.header;

public class STAllHeader {

    public String getString() {
        return "ssdp:all";
    }
}
