/*
 * Shows a static layout only; unlike the other guide screens, it applies no orientation setting
 * and sets no toolbar title.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SetFavList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fav_list);
    }
}
