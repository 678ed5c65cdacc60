/*
 * Drives the equation screen through Robolectric as a user would, by tapping its keys,
 * long-pressing them, touching its two fields and pressing the action buttons. It then checks the
 * field text, the cursor, which keys are enabled, the toast shown and the Intents started. Every
 * test starts from a screen opened after Ajustes was given "x^2" and "2". Robolectric records each
 * started activity instead of opening it, and getNextStartedActivity takes them from that record
 * one by one. So each check reads the next Intent right after the press that should have started
 * it.
 */
package com.melratra.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.melratra.ajustes.Ajustes;
import com.melratra.ajustes.PantallaPreferencias;
import com.melratra.resolucion.PantallaResolucion;
import com.melratra.teoria.PantallaTeoria;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PantallaIntroducirEcuacionTest {
    /**
     * Reopened for every test in abrir. ecuacion is the equation field and punto is the field for
     * the point a; the keys write into whichever of the two has focus.
     */
    private PantallaIntroducirEcuacion pantalla;
    private EditText ecuacion;
    private EditText punto;

    @Before
    public void abrir() {
        // Ajustes holds static fields that outlive each screen, so they are set before the screen
        // is created; the new screen shows these values, as
        // abreConPestanasTecladoYValoresGuardados checks.
        Ajustes.setecuacion("x^2");
        Ajustes.seta("2");
        // setupActivity runs the screen through creation, start and resume, so the layout and its
        // listeners exist before the views are looked up.
        pantalla = Robolectric.setupActivity(PantallaIntroducirEcuacion.class);
        ecuacion = pantalla.findViewById(R.id.e);
        punto = pantalla.findViewById(R.id.editText1);
    }

    /**
     * Clicks each key id in the order given; performClick runs the key's listener at once, so the
     * field can be read right after this returns.
     */
    private void pulsar(int... teclas) {
        for (int tecla : teclas)
            pantalla.findViewById(tecla).performClick();
    }

    /**
     * Sets both fields directly, bypassing the keys; an empty a leaves the point field blank.
     */
    private void escribir(String ec, String a) {
        ecuacion.setText(ec);
        punto.setText(a);
    }

    /** Asserts that the key gave the toast and that no screen was opened. */
    private void assertError(int tecla, String toast) {
        // Clearing earlier toasts means that a key which shows none leaves getTextOfLatestToast
        // null, so the check cannot match a toast left by a previous call.
        ShadowToast.reset();
        pulsar(tecla);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pantalla).getNextStartedActivity());
    }

    @Test
    public void abreConPestanasTecladoYValoresGuardados() {
        // Four tabs, with "ecuaciones" current; in the loop only index 1, Práctica, has the
        // selected colour.
        TabHost tabs = pantalla.findViewById(R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("ecuaciones", tabs.getCurrentTabTag());
        String[] titulos = {"Teoría", "Práctica", "Test", "Problemas"};
        for (int i = 0; i < titulos.length; i++) {
            TextView titulo = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(titulos[i], titulo.getText().toString());
            int color = pantalla.getColor(i == 1 ? R.color.tabselected : R.color.tabnoselected);
            assertEquals(color, titulo.getCurrentTextColor());
        }
        assertTrue(pantalla.findViewById(R.id.derivar).isEnabled());
        assertEquals("x^2", ecuacion.getText().toString());
        assertEquals("2", punto.getText().toString());
    }

    @Test
    public void tecladoEscribeFuncionesYBorra() {
        // An empty, focused field makes each key insert at the cursor from position 0 onward.
        ecuacion.setText("");
        ecuacion.requestFocus();
        pulsar(R.id.dos, R.id.equis, R.id.elevado, R.id.tres, R.id.mas, R.id.pi, R.id.nume, R.id.producto,
                R.id.raiz, R.id.abrirp, R.id.equis, R.id.cerrarp, R.id.division, R.id.sin);
        // Simple keys insert their symbol ("x", "^", "π", "e", "*", "√"), while sin inserts
        // "sin()" and leaves the cursor before its ")", one short of the end.
        assertEquals("2x^3+πe*√(x)/sin()", ecuacion.getText().toString());
        assertEquals(ecuacion.length() - 1, ecuacion.getSelectionStart());
        // x goes inside sin(), borrar removes the character before the cursor, and 4 takes its
        // place.
        pulsar(R.id.equis, R.id.borrar, R.id.cuatro);
        assertEquals("2x^3+πe*√(x)/sin(4)", ecuacion.getText().toString());

        ecuacion.setText("");
        // Each function key inserts its name with "()" and puts the cursor inside, so successive
        // keys nest; the ctan key writes "cot(".
        pulsar(R.id.cos, R.id.tan, R.id.sec, R.id.csec, R.id.ctan, R.id.ln, R.id.log, R.id.abs);
        assertEquals("cos(tan(sec(csec(cot(ln(log(abs())))))))", ecuacion.getText().toString());
        // Digits and minus land in the innermost parentheses, at the cursor.
        pulsar(R.id.uno, R.id.cinco, R.id.seis, R.id.siete, R.id.ocho, R.id.nueve, R.id.cero, R.id.menos);
        assertEquals("cos(tan(sec(csec(cot(ln(log(abs(1567890-))))))))", ecuacion.getText().toString());
    }

    @Test
    public void pulsacionLargaBorraTodoOInsertaLaInversa() {
        ecuacion.requestFocus();
        ecuacion.setSelection(ecuacion.length());
        // A long press on borrar empties the whole field.
        pantalla.findViewById(R.id.borrar).performLongClick();
        assertEquals("", ecuacion.getText().toString());

        String[] inversas = {"asin()", "acos()", "atan()"};
        int[] teclas = {R.id.sin, R.id.cos, R.id.tan};
        for (int i = 0; i < teclas.length; i++) {
            ecuacion.setText("");
            pantalla.findViewById(teclas[i]).performLongClick();
            // The click that follows the long press, on release, is dropped.
            pulsar(teclas[i]);
            assertEquals(inversas[i], ecuacion.getText().toString());
            // Each inverse, such as "asin()", is six characters long, and the cursor is left at 5,
            // inside its parentheses.
            assertEquals(5, ecuacion.getSelectionStart());
        }
        // A normal click after that dropped one works again, nesting sin() inside atan().
        pulsar(R.id.sin);
        assertEquals("atan(sin())", ecuacion.getText().toString());
    }

    @Test
    public void campoDelPuntoBloqueaTeclasYSoloAdmiteUnMenosInicial() {
        punto.requestFocus();
        // The point field is expected to be empty once focused, although abrir stored "2" in
        // Ajustes.
        assertEquals("", punto.getText().toString());
        // While the point has focus, keys that cannot be part of a number are disabled.
        int[] bloqueadas = {R.id.mas, R.id.abrirp, R.id.cerrarp, R.id.elevado, R.id.equis, R.id.ln, R.id.log,
                R.id.abs, R.id.raiz, R.id.sin, R.id.cos, R.id.tan, R.id.producto, R.id.division, R.id.sec,
                R.id.csec, R.id.ctan};
        for (int tecla : bloqueadas)
            assertFalse(pantalla.findViewById(tecla).isEnabled());
        for (int tecla : new int[] {R.id.uno, R.id.menos, R.id.pi, R.id.nume, R.id.borrar})
            assertTrue(pantalla.findViewById(tecla).isEnabled());

        // Minus is taken only as the first character: here the second and the trailing minus are
        // ignored, leaving "-3".
        pulsar(R.id.menos, R.id.menos, R.id.tres, R.id.menos);
        assertEquals("-3", punto.getText().toString());
        // Even with the cursor at 0, before an existing "-", a further minus is refused.
        punto.setSelection(0);
        pulsar(R.id.menos);
        assertEquals("-3", punto.getText().toString());

        // Focusing the equation again re-enables every blocked key, and minus is appended there
        // with no such limit.
        ecuacion.requestFocus();
        for (int tecla : bloqueadas)
            assertTrue(pantalla.findViewById(tecla).isEnabled());
        ecuacion.setSelection(ecuacion.length());
        pulsar(R.id.menos);
        assertEquals("x^2-", ecuacion.getText().toString());
    }

    @Test
    public void tocarUnCampoColocaElCursorSinTeclado() {
        ecuacion.setText("x^2+1");
        // Each character is taken as one cell of paddingLeft + textScaleX pixels.
        float celda = ecuacion.getPaddingLeft() + ecuacion.getTextScaleX();
        long t = SystemClock.uptimeMillis();
        ecuacion.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, celda * 3 + 1, 10, 0));
        assertTrue(ecuacion.hasFocus());
        assertEquals(3, ecuacion.getSelectionStart());
        // The touch also stores the cursor position in Ajustes, and the system keyboard stays
        // hidden because input comes from the on-screen keys.
        assertEquals(3, Ajustes.getp_actual());
        InputMethodManager imm = (InputMethodManager) pantalla.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Past the end of the text the cursor stays at the end.
        ecuacion.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, celda * 20, 10, 0));
        assertEquals(5, ecuacion.getSelectionStart());

        // Half a cell into the point field maps to position 0, saved as p_actual1.
        punto.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, celda / 2, 10, 0));
        assertTrue(punto.hasFocus());
        assertEquals(0, Ajustes.getp_actual1());
    }

    @Test
    public void erroresDanAvisoYNoAbrenNada() {
        // A trailing operator, and an operator followed by a minus, are both rejected as
        // incorrect.
        escribir("x+", "");
        assertError(R.id.derivar, "La ecuación no es correcta.");
        escribir("x*-2", "");
        assertError(R.id.derivar, "La ecuación no es correcta.");
        // A zero denominator and a second quotient in one term each have their own message.
        escribir("x/0", "");
        assertError(R.id.derivar, "El denominador no puede ser cero.");
        escribir("(x/2)/3", "");
        assertError(R.id.derivar, "Cada sumando puede tener un solo cociente.");
        // The allowed range is -10000 to 10000, so 10001 fails; 99999999999, beyond the int range,
        // must give the same message rather than another error.
        escribir("10001x", "");
        assertError(R.id.derivar, "Los números tienen que estar entre -10000 y 10000.");
        escribir("99999999999x", "");
        assertError(R.id.derivar, "Los números tienen que estar entre -10000 y 10000.");
        // The point is range-checked both by tangente and by normal.
        escribir("x^2", "-10001");
        assertError(R.id.tangente, "Los números tienen que estar entre -10000 y 10000.");
        escribir("x^2", "99999999999");
        assertError(R.id.normal, "Los números tienen que estar entre -10000 y 10000.");
        // A function whose parentheses were deleted, ending in 's'.
        escribir("x+abs", "");
        assertError(R.id.derivar, "La ecuación no es correcta.");
        // derivar ignores the point, but tangente and normal need one, and a bare "-" is not a
        // valid point.
        escribir("x^2", "");
        assertError(R.id.tangente, "Introduce el punto a.");
        escribir("x^2", "-");
        assertError(R.id.normal, "El punto a no es correcto.");
    }

    @Test
    public void derivarTangenteYNormalAbrenLaResolucion() {
        // derivar sends valor 0 and a rewritten equation: a sign before the first term and an
        // explicit "*" for each implied product, so "3x^2-2x" becomes "+3*x^2-2*x".
        escribir("3x^2-2x", "");
        pulsar(R.id.derivar);
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(PantallaResolucion.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("valor", -1));
        assertEquals("+3*x^2-2*x", intent.getStringExtra("ecuacion"));

        // With no implied product, only the leading sign is added.
        escribir("csec(x)", "");
        pulsar(R.id.derivar);
        assertEquals("+csec(x)", shadowOf(pantalla).getNextStartedActivity().getStringExtra("ecuacion"));

        // "e^x" is rewritten as exp(x); the point is sent as typed, and tangente uses valor 1.
        escribir("2e^x", "-2");
        pulsar(R.id.tangente);
        intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("valor", -1));
        assertEquals("+2*exp(x)", intent.getStringExtra("ecuacion"));
        assertEquals("-2", intent.getStringExtra("a"));

        // normal uses valor 2, and π in the point is sent as "pi".
        escribir("x^2", "π");
        pulsar(R.id.normal);
        intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("valor", -1));
        assertEquals("pi", intent.getStringExtra("a"));
    }

    @Test
    public void botonDePreferenciasAbreSuPantalla() {
        // The preferences button starts PantallaPreferencias.
        pulsar(R.id.preferences);
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(PantallaPreferencias.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void logoAbreLaWebOElDialogoDeLaTienda() {
        // The logo first starts an ACTION_VIEW Intent for the web address.
        pulsar(R.id.ImageButton1);
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.publisher.example"), intent.getData());

        // checkActivities(true) makes Robolectric's startActivity throw when no activity resolves
        // the Intent, and the screen then shows the store dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pulsar(R.id.ImageButton1);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Web de la aplicación", shadowOf(dialogo).getTitle().toString());
        assertEquals("No se puede abrir la web. ¿Quieres ver la aplicación en la tienda?",
                shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void atrasGuardaPantallaYCierra() {
        // The back button saves 1 under "pantalla" in preferenciasDeriv and closes the screen.
        pulsar(R.id.back);
        assertEquals(1, pantalla.getSharedPreferences("preferenciasDeriv", Context.MODE_PRIVATE).getInt("pantalla", 0));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void losCamposSobrevivenAOtraPantalla() {
        // Types "+x" at the end of "x^2" and "5" into the point, then leaves through the Teoría
        // tab, which starts that screen and finishes this one.
        ecuacion.requestFocus();
        ecuacion.setSelection(ecuacion.length());
        pulsar(R.id.mas, R.id.equis);
        punto.requestFocus();
        pulsar(R.id.cinco);
        TabHost tabs = pantalla.findViewById(R.id.tabhost);
        tabs.setCurrentTab(0);
        assertEquals(PantallaTeoria.class.getName(),
                shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());

        // A fresh instance shows both typed values, carried over in the static Ajustes fields.
        PantallaIntroducirEcuacion vuelta = Robolectric.setupActivity(PantallaIntroducirEcuacion.class);
        assertEquals("x^2+x", ((EditText) vuelta.findViewById(R.id.e)).getText().toString());
        assertEquals("5", ((EditText) vuelta.findViewById(R.id.editText1)).getText().toString());
    }
}
