package com.melratra.teoria;

import com.melratra.principal.PantallaTexto;
import com.melratra.principal.R;

/** Pantalla de Teoría: la derivada, sus reglas y las rectas tangente y normal. */
public class PantallaTeoria extends PantallaTexto {

    public PantallaTeoria() {
        super(0, R.string.teoria);
    }
}
