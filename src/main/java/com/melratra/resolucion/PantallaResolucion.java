package com.melratra.resolucion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melratra.principal.R;

/**
 * Pantalla de resolución. Recibe de la pantalla de introducir ecuación "valor" (0 derivada, 1
 * tangente, 2 normal), "ecuacion" y, para la tangente y la normal, el punto "a". Muestra f(x), su
 * derivada (con el proceso si la preferencia "proceso" lo pide) y la recta pedida.
 */
public class PantallaResolucion extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resolucion);
        Intent intent = getIntent();
        int valor = intent.getIntExtra("valor", 0);
        String ecuacion = intent.getStringExtra("ecuacion");
        String a = intent.getStringExtra("a");
        boolean proceso = getSharedPreferences("preferenciasDeriv", MODE_PRIVATE).getBoolean("proceso", true);

        Funciones funciones = new Funciones(this);
        // Tangente y Normal esperan la derivada en la notación que se muestra, sin el proceso.
        String der = funciones.FuncionDerivada(ecuacion, false);
        String texto = "f(x) = " + funciones.Presentacion(ecuacion) + "\n\n";
        if (proceso)
            texto = texto + funciones.FuncionDerivada(ecuacion, true);
        else
            texto = texto + "f'(x) = " + der;
        if (valor == 1)
            texto = texto + "\n\n" + funciones.Tangente(a, ecuacion, der);
        else if (valor == 2)
            texto = texto + "\n\n" + funciones.Normal(a, ecuacion, der);
        ((TextView) findViewById(R.id.resultado)).setText(texto);
    }
}
