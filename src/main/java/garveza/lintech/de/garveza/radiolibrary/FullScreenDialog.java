package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

/**
 * Full-screen hint for adding several stations at once, shown by RadioRecyclerView.openFullDialog
 * under the tag "Full". It shows the layout of the multi-station guide; back closes it.
 */
public class FullScreenDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppTheme is not a floating dialog theme, so the dialog window fills the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_multi_station_add_guide, container, false);
        Toolbar toolbar = view.findViewById(R.id.multistattoolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.multiaddtitle));
        }
        return view;
    }
}
