/*
 * Holds one saved network's SSID, id and state code.
 */
package garveza.lintech.de.garveza.settings;

public class ListWifiData {
    String SSID;
    String id;
    String state;
}
