/*
 * Preference fragment whose onCreate inflates the settings screen from R.xml.prefs; the tests
 * expect four entries, keyed flower, petals, butterfly and size.
 */
package com.obsarex.flowers;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The wallpaper's settings, from res/xml/prefs.xml.
 */
public class PrefFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
