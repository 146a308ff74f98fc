/*
 * Holds a named, numbered list of Station entries; stationList stays null until it is assigned.
 */
package garveza.lintech.de.garveza.apis;

import java.util.List;

public class RadioListObject {
    public List<Station> stationList = null;
    public String listname;
    public int id;
}
