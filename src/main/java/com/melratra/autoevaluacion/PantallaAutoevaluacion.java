package com.melratra.autoevaluacion;

import com.melratra.principal.PantallaTexto;
import com.melratra.principal.R;

/** Pantalla de Test: ejercicios de derivadas con sus soluciones. */
public class PantallaAutoevaluacion extends PantallaTexto {

    public PantallaAutoevaluacion() {
        super(2, R.string.test);
    }
}
