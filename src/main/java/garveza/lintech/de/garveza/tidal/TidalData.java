/*
 * Plain holder for one list entry; TidalLists stores a playlist's uuid in tidalsongurl.
 */
package garveza.lintech.de.garveza.tidal;

public class TidalData{

    public String tidalsongname;
    public String tidalsongurl;
    public String tidalalbum;
    public String tidalartist;
    public String tidalimage;
    public String tidalsongid;
}
