package garveza.lintech.de.garveza.airlinolists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Station grid of the Local page (R.id.grid in tab_fragment1). Dragging and dropping is done by
 * DNDAdapter on every tile: a long press starts the drag, each tile takes the drop and scrolls
 * this grid when the drag nears its edge, so the grid itself is a plain GridView.
 */
public class DNDGridView extends GridView {

    public DNDGridView(Context context) {
        super(context);
    }

    public DNDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DNDGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
