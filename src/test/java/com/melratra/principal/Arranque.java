package com.melratra.principal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android would, by opening its launcher activity (here in Robolectric, the
 * host), and saves a picture of the opened screen as target/pantalla.png. Run it with the command
 * in README.md; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void abrirPantallaPrincipal() throws Exception {
        PantallaIntroducirEcuacion pantalla = Robolectric.setupActivity(PantallaIntroducirEcuacion.class);
        View raiz = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (OutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla abierta: " + pantalla.getClass().getName() + ", imagen en target/pantalla.png");
    }
}
