package com.melratra.principal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.melratra.autoevaluacion.PantallaAutoevaluacion;
import com.melratra.problemas.PantallaProblemas;
import com.melratra.teoria.PantallaTeoria;

/**
 * Base de las pantallas Teoría, Test y Problemas: la misma barra de pestañas que la pantalla de
 * introducir ecuación, con la pestaña propia seleccionada, sobre un texto desplazable.
 */
public abstract class PantallaTexto extends Activity {
    private static final String[] PESTANAS = {"teoria", "ecuaciones", "autoevaluacion", "problemas"};
    private static final int[] TITULOS = {R.string.teoriatab, R.string.practicatab, R.string.testtab, R.string.problemastab};
    private static final int[] ICONOS = {R.drawable.selectortabteoria, R.drawable.selectortabpractica,
            R.drawable.selectortabtest, R.drawable.selectortabproblemas};
    private static final int[] CONTENIDOS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
    private static final Class<?>[] PANTALLAS = {PantallaTeoria.class, PantallaIntroducirEcuacion.class,
            PantallaAutoevaluacion.class, PantallaProblemas.class};

    private final int pestana;
    private final int texto;

    /** pestana: índice de la pestaña de esta pantalla; texto: id del texto que muestra. */
    protected PantallaTexto(int pestana, int texto) {
        this.pestana = pestana;
        this.texto = texto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantallatexto);
        ((TextView) findViewById(R.id.texto)).setText(texto);

        TabHost tabs = (TabHost) findViewById(R.id.tabhost);
        tabs.setup();
        for (int i = 0; i < PESTANAS.length; i++) {
            TabHost.TabSpec spec = tabs.newTabSpec(PESTANAS[i]);
            spec.setContent(CONTENIDOS[i]);
            spec.setIndicator(getString(TITULOS[i]), getResources().getDrawable(ICONOS[i]));
            tabs.addTab(spec);
            tabs.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tabpractica));
            TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(R.color.tabnoselected));
        }
        tabs.setCurrentTab(pestana);
        TextView tv = (TextView) tabs.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.tabselected));
        // Como en la pantalla de introducir ecuación, el listener se pone después de seleccionar
        // la pestaña propia, y cambiar de pestaña abre su pantalla y cierra esta.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < PESTANAS.length; i++)
                    if (PESTANAS[i].equals(tabId))
                        startActivity(new Intent(getApplicationContext(), PANTALLAS[i]));
                finish();
            }
        });
    }
}
