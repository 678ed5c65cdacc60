package com.melratra.ajustes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melratra.principal.R;

/**
 * Pantalla de preferencias. Guarda sus valores en el fichero "preferenciasDeriv", el mismo que
 * escribe la pantalla de introducir ecuación y que lee la pantalla de resolución.
 */
public class PantallaPreferencias extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("preferenciasDeriv");
        addPreferencesFromResource(R.xml.preferencias);
    }
}
