/*
 * Holds a grid cell's current position, kept in the view tag for the drag-and-drop listeners.
 */
package garveza.lintech.de.garveza.airlinolists;

public class DNDViewHolder {
    int posistion;
    public DNDViewHolder(int posistion) {
        this.posistion = posistion;
    }
}
