/*
 * Plain holder for a name, a key and an int array.
 */
package garveza.lintech.de.garveza.settings.SoundSettings;

public class Preset {
    public  String name;
    public String key;
    public int[] preset;

}
