/*
 * Fills the settings screen's port field with the web server port stored in Config, each time the
 * view is created.
 */
package com.ralvatro.shareit.views.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralvatro.shareit.R;
import com.ralvatro.shareit.bussiness.Config;

public class SettingsFragment extends Fragment {

    public Config config;
    public EditText editTextPort;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        config = new Config( getActivity() );

        editTextPort = root.findViewById( R.id.editTextPort );

        // "%d" writes the port in decimal, so 8080 appears as "8080".
        editTextPort.setText( String.format( "%d", config.getWebServerPort() ) );

        return root;
    }
}
