package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.upnp.MusicOptions;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

/**
 * Page 0 of the radio page, left of the Local list: the server list. Its grid (GridAdapter0)
 * holds the music sources besides the radio lists; the tile opens MusicOptions, from where the
 * UPnP media servers, the saved UPnP playlists and the phone's own music are reached.
 */
public class Server_List_0 extends Fragment implements FragmentInterface {
    GridView grid;
    GridAdapter0 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.server_list_0, container, false);
        grid = rootview.findViewById(R.id.grid0);
        adapter = new GridAdapter0(getActivity());
        // GridAdapter0 keeps its names in a static list, so it is emptied before the entry is
        // added again when the page is rebuilt.
        adapter.clearAdapter();
        adapter.addList(getActivity().getResources().getString(R.string.music_options));
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SERVER LIST", "CLICKED " + position);
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    Intent i = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(getActivity(), MusicOptions.class);
                    startActivity(intent);
                }
            }
        });
        return rootview;
    }

    /**
     * The entries do not depend on the device, so nothing is reloaded when the page is shown.
     */
    @Override
    public void fragmentBecomeVisible(int fragmentnumber) {
        Log.d("SERVER LIST", "VISIBLE " + fragmentnumber);
    }
}
