/*
 * Mutable holder for one entry: name, follow-up URL, image address, preset id.
 */
package garveza.lintech.de.garveza.radiolibrary;

public class RadioData {
    public String radioName;
    public String radioStreamUrl;
    public String radioImage;
    public String preset_id;

}
