/*
 * Robolectric tests that drive the equation screen the way a user would: they type f(x) and the
 * point a, tap the derivative, tangent or normal key, and open the result screen with the intent
 * that tap started. The tests then check the text in its result view. mostrarProceso changes the
 * "proceso" preference before any resolver call, so every later call in the same test sees that
 * setting. The setting is checked by default, which shows the worked steps. The cases cover exact
 * derivative output, tangent and normal lines with worked numbers, and the vertical-normal and
 * undefined-point messages.
 */
package com.melratra.resolucion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.EditText;
import android.widget.TextView;

import com.melratra.ajustes.PantallaPreferencias;
import com.melratra.principal.PantallaIntroducirEcuacion;
import com.melratra.principal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the equation screen's buttons to the text of the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PantallaResolucionTest {

    /** Types f(x) and a, taps the key and opens the result screen with the intent it started. */
    private String resolver(String ecuacion, String a, int tecla) {
        // setupActivity runs create, start and resume, so the views can be found and typed into.
        PantallaIntroducirEcuacion pantalla = Robolectric.setupActivity(PantallaIntroducirEcuacion.class);
        ((EditText) pantalla.findViewById(R.id.e)).setText(ecuacion);
        ((EditText) pantalla.findViewById(R.id.editText1)).setText(a);
        pantalla.findViewById(tecla).performClick();
        // Taking the intent the tap actually started means the result screen gets exactly the
        // extras the equation screen put in it.
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        // setup() runs the result screen's lifecycle with that intent before its text is read.
        PantallaResolucion resolucion = Robolectric.buildActivity(PantallaResolucion.class, intent).setup().get();
        return ((TextView) resolucion.findViewById(R.id.resultado)).getText().toString();
    }

    private void mostrarProceso(boolean proceso) {
        PantallaPreferencias preferencias = Robolectric.setupActivity(PantallaPreferencias.class);
        CheckBoxPreference casilla = (CheckBoxPreference) preferencias.findPreference("proceso");
        // Asserting the default first makes the tests fail loudly if the preference stops being
        // checked by default.
        assertTrue(casilla.isChecked());
        casilla.setChecked(proceso);
    }

    @Test
    public void derivadaConElProcesoPorDefecto() {
        String texto = resolver("3x^2-2x", "", R.id.derivar);
        // With the steps shown, the text echoes f(x) and a blank line, then the derivation line.
        assertTrue(texto, texto.startsWith("f(x) = 3x^2-2x\n\n"));
        assertTrue(texto, texto.contains("Derivamos: f'(x) = 3*2x-2*1 = 6x-2"));
    }

    @Test
    public void sinProcesoSoloLaDerivada() {
        mostrarProceso(false);
        // With the steps hidden, the whole text is just the echo and f'(x), so it is compared
        // exactly.
        assertEquals("f(x) = 3x^2-2x\n\nf'(x) = 6x-2", resolver("3x^2-2x", "", R.id.derivar));
        assertEquals("f(x) = x*x\n\nf'(x) = 2x", resolver("x*x", "", R.id.derivar));
    }

    @Test
    public void rectaTangente() {
        mostrarProceso(false);
        String texto = resolver("x^2", "2", R.id.tangente);
        // Worked numbers: f(2) = 4 and f'(2) = 4, so y = 4x - 4·2 + 4, which reduces to y = 4x -
        // 4.
        assertTrue(texto, texto.contains("f(a) = f(2) = 4\n\tf'(x) = 2x\n\tf'(a) = f'(2) = 4"));
        assertTrue(texto, texto.endsWith("Recta tangente:\n\ty = 4x-4·2+4 ⇒\n\ty = 4x-4"));
        texto = resolver("(x^2)^3", "2", R.id.tangente);
        assertTrue(texto, texto.startsWith("f(x) = (x^2)^3\n\n") && texto.contains("f(a) = f(2) = 64\n"));
    }

    @Test
    public void rectaNormal() {
        mostrarProceso(false);
        String texto = resolver("x^2", "1", R.id.normal);
        assertTrue(texto, texto.contains("f(a) = f(1) = 1\n\tf'(x) = 2x\n\tf'(a) = f'(1) = 2"));
        // f'(1) = 2 gives slope -1/2, so y = -x/2 + 1/2 + 1, and 1/2 + 1 gives 3/2.
        assertTrue(texto, texto.endsWith("Recta normal:\n\ty = -x/2+1/2+1 ⇒\n\ty = -x/2+3/2"));

        texto = resolver("x^3-3x", "1", R.id.normal);
        // For x^3-3x, f'(1) = 3 - 3 = 0, so the vertical-line message replaces the formula.
        assertTrue(texto, texto.endsWith("f'(a) = f'(1) = 0\n\n\tComo f'(a) = 0, la tangente es horizontal y la recta normal es la vertical x = a."));
        texto = resolver("1/x", "0", R.id.normal);
        // 1/x has no value at 0, so the text stops at f(a) with the no-normal message.
        assertTrue(texto, texto.endsWith("f(a) = f(0) no existe: f no está definida en a, así que no hay recta normal."));
    }

    @Test
    public void exponencialDentroDeUnGrupo() {
        mostrarProceso(false);
        assertEquals("f(x) = sin(e^x)+1\n\nf'(x) = e^xcos(e^x)", resolver("sin(e^x)+1", "", R.id.derivar));
        String texto = resolver("ln(1+e^x)-x", "0", R.id.tangente);
        // At a = 0, e^x stays as e^0 in the text instead of being evaluated to 1.
        assertTrue(texto, texto.contains("f'(x) = e^x/(1+e^x)-1\n\tf'(a) = f'(0) = e^0/(1+e^0)-1"));
        texto = resolver("sin(e^x)+1", "0", R.id.tangente);
        assertTrue(texto, texto.endsWith("y = e^0cos(e^0)x-e^0cos(e^0)·0+sin(e^0)+1 ⇒\n\ty = e^0cos(e^0)x+sin(e^0)+1"));
        texto = resolver("(1+e^x)^2", "0", R.id.normal);
        // At 0, f = (1+1)^2 = 4 and f' = 2(1+1)·1 = 4, so the slope is -1/4 and the 0/4 term drops
        // out.
        assertTrue(texto, texto.endsWith("y = -x/4+0/4+4 ⇒\n\ty = -x/4+4"));
    }

    @Test
    public void rectasEnPuntosConValoresCeroONegativos() {
        mostrarProceso(false);
        String texto = resolver("x^2", "0", R.id.tangente);
        // Every term is zero here, so the reduced line is just y = 0.
        assertTrue(texto, texto.endsWith("y = 0x-0·0+0 ⇒\n\ty = 0"));
        texto = resolver("2^x", "-1", R.id.normal);
        assertTrue(texto, texto.contains("f(a) = f(-1) = 2^(-1)\n"));
        // The value stays symbolic as 2^(-1), and the slope is -1/(ln(2)·2^(-1)).
        assertTrue(texto, texto.endsWith("y = -x/(ln(2)*2^(-1))-1/(ln(2)*2^(-1))+2^(-1)"));
        texto = resolver("x^(-2)", "2", R.id.normal);
        // Worked number: f'(x) = -2x^(-3), and at 2 that is -2·2^(-3) = -1/4, which the expected
        // text writes as -2^(-2).
        assertTrue(texto, texto.contains("f'(a) = f'(2) = -2^(-2)\n"));
    }
}
