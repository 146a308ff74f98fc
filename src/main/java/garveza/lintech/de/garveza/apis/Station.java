/*
 * Plain holder for one radio station's name, ID, stream URL and image reference.
 */
package garveza.lintech.de.garveza.apis;

public class Station {
    public String stationName = null;
    public String stationID;
    public String stationUrl;
    public String stationImage;
}
