/*
 * Declares a callback that tells the implementer which numbered fragment became visible.
 */
package garveza.lintech.de.garveza.airlinolists;

public interface FragmentInterface {
    void fragmentBecomeVisible(int fragmentnumber);

}
