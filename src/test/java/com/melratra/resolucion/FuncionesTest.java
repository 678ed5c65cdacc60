/*
 * Calls Funciones directly with equations in the form the equation screen sends, with a leading
 * sign, explicit "*", exp and pi, and compares exact strings. FuncionDerivada with false gives the
 * derivative in display notation, and SimplificarYOperar gives a simplified sum. Tangente and
 * Normal give the full explanation, of which mostly the ending is checked. As in
 * PantallaResolucion, the derivative passed to Tangente and Normal is computed first by
 * FuncionDerivada.
 */
package com.melratra.resolucion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of Funciones, on f(x) as the equation screen hands it over. */
@RunWith(RobolectricTestRunner.class)
public class FuncionesTest {
    private Funciones funciones;

    @Before
    public void crear() {
        // Funciones is built with a Context, here the Robolectric application.
        funciones = new Funciones(RuntimeEnvironment.getApplication());
    }

    private void assertDerivada(String esperada, String ecuacion) {
        // The equation is the failure message, so a failing case names its input.
        assertEquals(ecuacion, esperada, funciones.FuncionDerivada(ecuacion, false));
    }

    private String tangente(String ecuacion, String a) {
        return funciones.Tangente(a, ecuacion, funciones.FuncionDerivada(ecuacion, false));
    }

    private String normal(String ecuacion, String a) {
        return funciones.Normal(a, ecuacion, funciones.FuncionDerivada(ecuacion, false));
    }

    /**
     * Named final_ because final is a Java keyword.
     */
    private static void assertTermina(String final_, String texto) {
        assertTrue(texto, texto.endsWith(final_));
    }

    @Test
    public void reglasDeLaSumaElProductoYElCociente() {
        // Output drops "*" between factors: 3x^2-2x gives 6x-2, and x*sin(x) follows the product
        // rule.
        assertDerivada("6x-2", "+3*x^2-2*x");
        assertDerivada("sin(x)+xcos(x)", "+x*sin(x)");
        assertDerivada("(xcos(x)-sin(x))/x^2", "+sin(x)/x");
        assertDerivada("-1/x^2", "+1/x");
        assertDerivada("(x+1-x)/(x+1)^2", "+x/(x+1)");
        assertDerivada("2(x+1)x+(x+1)^2", "+x*(x+1)^2");
        assertDerivada("2(2x)(x^2+1)(x-3)+(x^2+1)^2", "+(x^2+1)^2*(x-3)");
    }

    @Test
    public void reglaDeLaCadenaEnCadaFamilia() {
        // The inner derivative is written in front as a factor: cos(x^2) gives -2xsin(x^2).
        assertDerivada("-2xsin(x^2)", "+cos(x^2)");
        assertDerivada("2sec(2x)^2", "+tan(2*x)");
        assertDerivada("tan(x)sec(x)", "+sec(x)");
        assertDerivada("-csec(x)cot(x)", "+csec(x)");
        assertDerivada("-csec(x)^2", "+cot(x)");
        assertDerivada("2/√(1-(2x)^2)", "+asin(2*x)");
        assertDerivada("(-1)/√(1-x^2)", "+acos(x)");
        assertDerivada("1/(1+x^2)", "+atan(x)");
        assertDerivada("2xe^(x^2)", "+exp(x^2)");
        assertDerivada("cos(x)/sin(x)", "+ln(sin(x))");
        // Derivatives of log carry a log(e) factor, as in 2log(e)x^(-1) for log(x^2).
        assertDerivada("2log(e)x^(-1)", "+log(x^2)");
        assertDerivada("(2x)/(2√(x^2+1))", "+sqrt(x^2+1)");
        assertDerivada("(2x)(x^2-1)/abs(x^2-1)", "+abs(x^2-1)");
        assertDerivada("-(2x+3)sin(x^2+3x)", "+cos(x^2+3*x)");
        assertDerivada("-csec(x^2+x)^2(2x+1)", "+cot(x^2+x)");
        assertDerivada("(-(2x-1))/√(1-(x^2-x)^2)", "+acos(x^2-x)");
        assertDerivada("-(2x+1)csec(x^2+x)cot(x^2+x)", "+csec(x^2+x)");
        assertDerivada("2log(e)/(2x+1)", "+log(2*x+1)");
        assertDerivada("(2x+1)log(e)/(x^2+x)", "+log(x^2+x)");
    }

    @Test
    public void potenciasConXEnLaBaseEnElExponenteOEnAmbos() {
        // Negative and fractional exponents stay in parentheses.
        assertDerivada("-2x^(-3)", "+x^(-2)");
        assertDerivada("x^(-1/2)/2", "+x^(1/2)");
        assertDerivada("3x^(1/2)/2", "+x^(3/2)");
        assertDerivada("πx^(π-1)", "+x^pi");
        assertDerivada("3(x+1)^2", "+(x+1)^3");
        // Constant bases use ln of the base, and x^x combines the power rule with the exponential
        // rule.
        assertDerivada("ln(2)*2^x", "+2^x");
        assertDerivada("x^x+x^xln(x)", "+x^x");
        assertDerivada("sin(x)x^(sin(x)-1)+ln(x)cos(x)x^sin(x)", "+x^sin(x)");
        // exp(x)*exp(x) is merged into e^(2x) before deriving, giving 2e^(2x); likewise exp(x)^3/3
        // gives e^(3x).
        assertDerivada("2e^(2x)", "+exp(x)*exp(x)");
        assertDerivada("e^(3x)", "+exp(x)^3/3");
        // The 2x from the chain rule is merged into the power: 2^(x^2)·2x becomes 2^(1+x^2)x.
        assertDerivada("ln(2)*2^(1+x^2)x", "+2^(x^2)");
        assertDerivada("e^x", "+abs(exp(1))^x");
    }

    @Test
    public void simplificacion() {
        // Simplification comes before deriving: x*x becomes x^2 and then 2x, and 2x+3x becomes 5x
        // and then 5.
        assertDerivada("2x", "+x*x");
        assertDerivada("5x^4", "+x^2*x^3");
        assertDerivada("5", "+2*x+3*x");
        assertDerivada("3/2", "+6/4*x");
        assertDerivada("1", "+x^2/x");
        assertDerivada("0", "+x-x");
        // Nested quotients are flattened, and -x/2+9/2 goes over a common denominator with -x
        // written -1*x; an empty sum "+" gives "+0".
        assertEquals("+1/2", funciones.SimplificarYOperar("+(1/4)/(1/2)"));
        assertEquals("+x/6", funciones.SimplificarYOperar("+x/2/3"));
        assertEquals("+(-1*x+9)/2", funciones.SimplificarYOperar("-x/2+9/2"));
        assertEquals("+0", funciones.SimplificarYOperar("+"));
        // With true, the steps are text: the simplified form, then the derivative, each line
        // followed by a blank line.
        assertEquals("Simplificamos: f(x) = x*x = x^2\n\nDerivamos: f'(x) = 2x\n\n", funciones.FuncionDerivada("+x*x", true));
    }

    @Test
    public void rectasQueNoExisten() {
        // The tangent needs f(a), and 1/sin(x) has no value at pi, where sin is 0.
        assertTermina("f(a) = f(pi) no existe: f no está definida en a, así que no hay recta tangente.", tangente("+1/sin(x)", "pi"));
        // The message names the line that was asked for, "tangente" or "normal".
        assertTermina("f'(a) = f'(0) no existe: f no es derivable en a, así que no hay recta normal.", normal("+atan(1/x)", "0"));
        assertTermina("f(a) = f(0) no existe: f no está definida en a, así que no hay recta tangente.", tangente("+1/x", "0"));
        assertTermina("f'(a) = f'(0) no existe: f no es derivable en a, así que no hay recta tangente.", tangente("+sqrt(x)", "0"));
        assertTermina("f'(a) = f'(0) no existe: f no es derivable en a, así que no hay recta normal.", normal("+sqrt(x)", "0"));
        // Worked example: for x^3-3x at 1, f'(1)=0 and f(1)=-2, so the unsimplified line y =
        // 0x-0·1-2 reduces after ⇒ to y = -2.
        assertTermina("Recta tangente:\n\ty = 0x-0·1-2 ⇒\n\ty = -2", tangente("+x^3-3*x", "1"));
        assertTermina("Recta tangente:\n\ty = 0x-0·0+0 ⇒\n\ty = 0", tangente("+x^2", "0"));
        assertTermina("Recta tangente:\n\ty = 0x-0·pi+0 ⇒\n\ty = 0", tangente("+sin(x)^3*cos(x)", "pi"));
        // When f'(a) is 0, the normal is given as the vertical x = a, not as an equation in y.
        assertTermina("f'(a) = f'(pi/2) = 0\n\n\tComo f'(a) = 0, la tangente es horizontal y la recta normal es la vertical x = a.",
                normal("+cos(x)^2", "pi/2"));
        assertTermina("f'(a) = f'(pi) = 0\n\n\tComo f'(a) = 0, la tangente es horizontal y la recta normal es la vertical x = a.",
                normal("+cos(x)", "pi"));
    }

    @Test
    public void rectasConPendienteOPuntoNoEnteros() {
        // The normal slope is -1/f'(a): for x^3 at 1, f'=3, so y = -x/3+1/3+1 = -x/3+4/3.
        assertTermina("⇒\n\ty = -x/3+4/3", normal("+x^3", "1"));
        assertTermina("⇒\n\ty = x/2+3/2", normal("+x^2", "-1"));
        // For sin at pi, f'=-1 and f=0, so the tangent is -(x-π), that is -x+π.
        assertTermina("⇒\n\ty = -x+π", tangente("+sin(x)", "pi"));
        assertTermina("⇒\n\ty = x-π", normal("+sin(x)", "pi"));
        assertTermina("⇒\n\ty = -x/4+1", tangente("+1/x", "2"));
        assertTermina("⇒\n\ty = x/3+1/2", tangente("+x/3+1/2", "0"));
        // Constants such as e^2 are kept symbolic, not evaluated.
        assertTermina("⇒\n\ty = 2e^2x-2e^2+e^2", tangente("+exp(x)*exp(x)", "1"));
        assertTermina("⇒\n\ty = 4^(-1/2)x/2+1", tangente("+x^(1/2)", "4"));
        assertTermina("⇒\n\ty = -x/(4^(-1/2)/2)+18", normal("+x^(1/2)", "4"));
        assertTermina("⇒\n\ty = -x+1/2+(1/2)^2", normal("+x^2", "1/2"));
        assertTermina("⇒\n\ty = -x/(1/2)+1/2+(1/4)^2", normal("+x^2", "1/4"));
        assertTermina("⇒\n\ty = -x/(3(1/2)^2)+1/(6(1/2)^2)+(1/2)^3", normal("+x^3", "1/2"));
        assertTermina("⇒\n\ty = e^0x/2+1", tangente("+exp(x/2)", "0"));
        assertTermina("⇒\n\ty = x/2", tangente("+asin(x/2)", "0"));
        assertTermina("⇒\n\ty = 2e^(-2)x+2e^(-2)+e^(2(-1))", tangente("+exp(x)^2", "-1"));
        assertTermina("⇒\n\ty = (3(1/2)^2-5)x+(-(3(1/2)^2-5)+9)/2+(1/2)^3", tangente("+x^3-5*x+7", "1/2"));
        assertTermina("⇒\n\ty = e^(1/2)x/2+e^(1/2)/2", tangente("+exp(x/2)", "1"));
        assertTermina("⇒\n\ty = ecos(e)x-ecos(e)+sin(e)+1", tangente("+sin(exp(x))+1", "1"));
        assertTermina("⇒\n\ty = -x/(sin(1/2)+((1/2)^2+1)cos(1/2))+1/(2(sin(1/2)+((1/2)^2+1)cos(1/2)))+((1/2)^2+1)sin(1/2)",
                normal("+(x^2+1)*sin(x)", "1/2"));
        assertTermina("⇒\n\ty = -x/(2e^(2π))+π/(2e^(2π))+e^(2π)", normal("+exp(2*x)", "pi"));
        // Worked example: for 3/x at 1/2, f=6 and f'=-12, so the normal slope is 1/12 and the
        // constant term -(1/2)/12 is written 1/(-24).
        assertTermina("⇒\n\ty = x/12+1/(-24)+6", normal("+3/x", "1/2"));
        assertTermina("⇒\n\ty = -x/π^π+π^(1-π)+π^π", normal("+x^pi", "pi"));
    }

    @Test
    public void valoresEnElPunto() {
        // The explanation lists f(a), f'(x) and f'(a) before the line.
        assertTrue(tangente("+2^x", "-1").contains("f(a) = f(-1) = 2^(-1)\n\tf'(x) = ln(2)*2^x\n\tf'(a) = f'(-1) = ln(2)*2^(-1)"));
        // For 1/x^2 at 2, f=1/4 and f'=-1/4, so y = -x/4+1/2+1/4 = -x/4+3/4.
        assertTermina("f'(a) = f'(2) = -1/4\n\n\tRecta tangente:\n\ty = (-1/4)x-(-1/4)·2+1/4 ⇒\n\ty = -x/4+3/4", tangente("+1/x^2", "2"));
        // For x^2cos(x) at pi, f=-π^2 and f'=-2π, so y = -2πx+2π^2-π^2.
        assertTermina("f'(a) = f'(pi) = -2π\n\n\tRecta tangente:\n\ty = -2πx-(-2π)·pi-π^2 ⇒\n\ty = -2πx+π^2", tangente("+x^2*cos(x)", "pi"));
        assertTrue(tangente("+2^(x^2+x)", "pi").contains("f(a) = f(pi) = 2^(π^2+π)\n\tf'(x) = ln(2)*2^(x^2+x)(2x+1)\n\tf'(a) = f'(pi) = ln(2)(2π+1)*2^(π^2+π)\n"));
        assertTrue(tangente("+(x+1)*(x-1)", "pi/2").contains("f'(a) = f'(pi/2) = 2π/2-0\n"));
        assertTermina("⇒\n\ty = 2π^(-1)x-2+ln(π^2)", tangente("+ln(x^2)", "pi"));
        assertTrue(tangente("+tan(x)", "pi/2").contains("f(a) = f(pi/2) = tan(π/2)\n"));
        // sin(-π/2)=-1 gives 2^(-1), and sin(-π)=0 gives 2^0, written 1.
        assertTrue(tangente("+2^sin(x)", "-pi/2").contains("f(a) = f(-pi/2) = 2^(-1)\n"));
        assertTrue(tangente("+2^sin(x)", "-pi").contains("f(a) = f(-pi) = 1\n"));
    }
}
