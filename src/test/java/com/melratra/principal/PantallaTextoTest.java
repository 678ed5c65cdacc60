/*
 * Checks the round trip between the equation screen and each text screen. Picking a tab on the
 * equation screen starts the matching PantallaTexto subclass. That screen shows its text resource
 * and four tabs, with its own tab current and in the selected colour. Switching it to "ecuaciones"
 * starts the equation screen and finishes it.
 */
package com.melratra.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.melratra.autoevaluacion.PantallaAutoevaluacion;
import com.melratra.problemas.PantallaProblemas;
import com.melratra.teoria.PantallaTeoria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each tab of the equation screen opens its screen, and that screen's Práctica tab leads back. */
@RunWith(RobolectricTestRunner.class)
public class PantallaTextoTest {

    /**
     * pestana is the tab index, clase the screen it must start, texto the string it shows and
     * principio the start of that string.
     */
    private void abrirYVolver(int pestana, Class<? extends Activity> clase, int texto, String principio) {
        PantallaIntroducirEcuacion ecuaciones = Robolectric.setupActivity(PantallaIntroducirEcuacion.class);
        ((TabHost) ecuaciones.findViewById(R.id.tabhost)).setCurrentTab(pestana);
        Intent intent = shadowOf(ecuaciones).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());

        // The recorded Intent is built into the screen by hand, since Robolectric only records it.
        Activity pantalla = Robolectric.buildActivity(clase, intent).setup().get();
        String mostrado = ((TextView) pantalla.findViewById(R.id.texto)).getText().toString();
        assertEquals(pantalla.getString(texto), mostrado);
        // The shown text is the failure message, so a wrong prefix prints what was displayed.
        assertTrue(mostrado, mostrado.startsWith(principio));
        TabHost tabs = pantalla.findViewById(R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(pestana, tabs.getCurrentTab());
        TextView titulo = tabs.getCurrentTabView().findViewById(android.R.id.title);
        assertEquals(pantalla.getColor(R.color.tabselected), titulo.getCurrentTextColor());

        // Choosing the tag rather than an index goes through the same listener as a user's tap.
        tabs.setCurrentTabByTag("ecuaciones");
        assertEquals(PantallaIntroducirEcuacion.class.getName(),
                shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void teoria() {
        abrirYVolver(0, PantallaTeoria.class, R.string.teoria, "LA DERIVADA");
    }

    @Test
    public void test() {
        abrirYVolver(2, PantallaAutoevaluacion.class, R.string.test, "TEST");
    }

    @Test
    public void problemas() {
        abrirYVolver(3, PantallaProblemas.class, R.string.problemas, "PROBLEMAS");
    }
}
