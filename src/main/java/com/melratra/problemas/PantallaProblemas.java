package com.melratra.problemas;

import com.melratra.principal.PantallaTexto;
import com.melratra.principal.R;

/** Pantalla de Problemas: rectas tangente y normal resueltas paso a paso. */
public class PantallaProblemas extends PantallaTexto {

    public PantallaProblemas() {
        super(3, R.string.problemas);
    }
}
