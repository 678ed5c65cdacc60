/*
 * Differentiates and simplifies expressions in x that are held as plain strings, and builds the
 * tangent and normal lines of a function at a point. Every stage works on text. Helper splitters
 * cut a string at top-level signs, at '*' and '/', at the first '^', or into a function name and
 * its argument, and Derivar recurses through them, applying the sum, product, quotient, power and
 * chain rules to produce new text. SimplificarYOperar folds integer factors, equal bases and like
 * terms, calling itself until its text stops changing, and QuitarParentesisInnecesarios and the
 * Presentacion methods turn the result into display notation with e, π and √. FuncionDerivada runs
 * these steps in order (simplify, derive, drop parentheses, simplify, present); Tangente and
 * Normal take the derivative text they receive back to parser form through AnadirAsteriscos and
 * Notacion and evaluate it numerically. Numeric values come from one expr Parser and one shared
 * Variable x, which each evaluation overwrites.
 */
package com.melratra.resolucion;

import android.content.Context;
import android.util.Log;

import com.melratra.principal.R;

import expr.Expr;
import expr.Parser;
import expr.SyntaxException;
import expr.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Apart from reading string resources through context, the only state is the parser and varX,
 * which CalcularValor and CalcularValorRectas set on every call; all other methods take expression
 * text and return new text.
 */
public class Funciones {
    /**
     * Used only to read message strings from R.string for results, errors and step text.
     */
    private Context context;
    /**
     * Parses expression text for numeric evaluation; CalcularValor and CalcularValorRectas share
     * it.
     */
    private Parser parser;
    /**
     * The variable x of every parsed expression. It is mutable and package-visible, so its value
     * after an evaluation is whatever the last call set.
     */
    Variable varX;

    public Funciones(Context contexto) {
        this.context = contexto;
        parser = new Parser();
        varX = Variable.make("x");
        // Registers x with the parser so that expressions containing x parse and read their value
        // from varX.
        parser.allow(varX);
    }

    /**
     * Reduces num/den by their gcd and puts the sign on the numerator, returning a plain integer
     * string when the reduced denominator is 1. Example: (4, -6) has gcd 2; den is negative, so
     * both are divided by -2, giving -2 and 3 and the result "-2/3". (6, 3) gives "2". A zero den
     * with a non-zero num divides num by -|num|, giving "-1/0" or "1/0"; num and den both zero
     * make the gcd 0, and the division throws ArithmeticException.
     */
    public String SimplificarResultado(long num, long den) {
        long mcd = Calcularmcd(Math.abs(num), Math.abs(den));
        long nume, deno;
        // Dividing by -mcd when den is negative flips both signs, so a negative denominator comes
        // out positive.
        if (den > 0) {
            nume = num / mcd;
            deno = den / mcd;
        } else {
            nume = num / (-mcd);
            deno = den / (-mcd);
        }
        if (deno == 1)
            return Long.toString(nume);
        else
            return nume + "/" + deno;
    }

    /**
     * Euclid's algorithm: (op1, op2) is replaced by (op2, op1 % op2) until op2 is 0. Example (12,
     * 18): remainder 12 gives (18, 12), then 6 gives (12, 6), then 0 gives (6, 0), so the result
     * is 6. SimplificarResultado passes absolute values. With op2 = 0 the result is op1 unchanged,
     * and (0, 0) gives 0.
     */
    public long Calcularmcd(long op1, long op2) {
        long rst;
        while (op2 != 0) {
            rst = op1 % op2;
            op1 = op2;
            op2 = rst;
        }
        return op1;
    }

    /**
     * Least common multiple computed as op1 / gcd * op2, dividing first so the intermediate value
     * stays smaller. Example (4, 6): gcd 2, 4 / 2 = 2, 2 * 6 = 12. Two zeros give a zero gcd, and
     * the division throws ArithmeticException.
     */
    public long Calcularmcm(long op1, long op2) {
        long mcm;
        long mcd;
        mcd = Calcularmcd(op1, op2);
        mcm = (op1 / mcd) * op2;

        return mcm;
    }

    /**
     * Guarantees a leading '+' or '-'. SimplificarYOperar needs this so that SepararEnSumandos
     * puts a sign element before every term, placing each term's sign at index k - 1. An empty
     * string throws ArrayIndexOutOfBoundsException, because the first character is read
     * unconditionally.
     */
    public String AnadirSignoMAS(String ec) {
        char[] cadena;
        cadena = ec.toCharArray();
        if (cadena[0] != '-' && cadena[0] != '+')
            return "+" + ec;
        else
            return ec;
    }

    /**
     * Inserts '*' between a digit and an x directly after it, so "+3x^2" becomes "+3*x^2"; other
     * implicit products are left alone. j marks where the text not yet copied starts, and each
     * insertion copies up to and including the digit. The loop stops one short of the end so
     * cadena[i + 1] always exists.
     */
    public String AnadirAsteriscosCoeficientesPolinomio(String ec) {
        StringBuilder retorno;
        char[] cadena;
        cadena = ec.toCharArray();
        retorno = new StringBuilder();
        int j = 0;
        for (int i = 0; i < ec.length() - 1; i++) {
            // Añado los asteriscos para operar el producto
            if (cadena[i] == '0' || cadena[i] == '1' || cadena[i] == '2' || cadena[i] == '3' || cadena[i] == '4'
                    || cadena[i] == '5' || cadena[i] == '6' || cadena[i] == '7' || cadena[i] == '8'
                    || cadena[i] == '9') {
                if (cadena[i + 1] == 'x') {
                    retorno.append(ec.substring(j, i + 1) + "*");
                    j = i + 1;
                }
            }
        }
        retorno.append(ec.substring(j));
        return retorno.toString();
    }

    /**
     * Drops a leading '+' and every '+' directly after '(', so "+x*(+2)" becomes "x*(2)". Text
     * shorter than two characters, a lone "+" included, is returned unchanged, so a lone sign
     * survives.
     */
    public String QuitarSignoMAS(String ec) {
        if (ec.length() < 2)
            return ec;

        if (ec.substring(0, 1).equals("+"))
            ec = ec.substring(1);
        char[] cadena;
        cadena = ec.toCharArray();
        String devolver = "";

        int i;
        // The loop stops before the last character, which is appended after it; on "(+" the index
        // jumps past the '+', so only the '(' is copied.
        for (i = 0; i < ec.length() - 1; i++) {
            if (cadena[i] == '(' && cadena[i + 1] == '+') {
                devolver = devolver + cadena[i];
                i = i + 1;
            } else
                devolver = devolver + cadena[i];
        }
        devolver = devolver + cadena[i];
        return devolver;
    }

    /**
     * Only the exact text "-0" becomes "0"; "-0*x" or "+0" are left as they are.
     */
    public String QuitarSignoMENOS(String ec) {
        if (ec.equals("-0"))
            ec = "0";
        return ec;
    }

    /**
     * Drops a unit coefficient written before x anywhere in the text: every "+1*x" becomes "x" and
     * every "-1*x" becomes "-x", including inside "+1*x^2".
     */
    public String QuitarUNOS(String ec) {
        ec = ec.replace("+1*x", "x");
        ec = ec.replace("-1*x", "-x");
        return ec;
    }

    /**
     * Treats text as a number when it contains no x. "exp" is first rewritten to "e^" because its
     * own letter x would otherwise count as the variable: "exp(1)" and "2*pi" are numbers, while
     * "exp(x)" is not.
     */
    public boolean EsNumero(String ec) {
        ec = ec.replace("exp", "e^");
        int ind = ec.indexOf("x");
        if (ind == -1)
            return true;
        else
            return false;
    }

    /**
     * True only for text that Integer.parseInt accepts: an optional '+' or '-' followed by decimal
     * digits within int range. So "+3" and "-12" are integers, while "3.0", "(3)", "2147483648"
     * and null are not.
     */
    public boolean EsNumeroEntero(String ec) {
        boolean devolver = false;
        try {
            Integer.parseInt(ec);
            devolver = true;
        } catch (Exception e) {
            devolver = false;
        }
        return devolver;
    }

    // FUNCIÓN PARA DEJAR LA ECUACIÓN CORRECTA TANTO EN LOS PRODUCTOS COMO EN LOS
    // COCIENTES
    public String ColocarEcuacion(String ec) {
        // Rewrites each term so every divisor follows all the multiplied factors, and joins two or
        // more divisors into one parenthesised denominator. Example: "2/x*3/y" is reordered to
        // "2*3/y/x"; because there is more than one divisor, the '/' after the first one becomes
        // '*', giving "2*3/(y*x)". Sign elements and one-factor terms come back from
        // SepararEnProductosTotales as a single element and are copied unchanged; the terms are
        // then joined back with their signs.
        String devolver = "";
        List<String> sumandos;
        sumandos = SepararEnSumandos(ec);
        for (int k = 0; k < sumandos.size(); k++) {
            List<String> productos;
            productos = SepararEnProductosTotales(sumandos.get(k));
            // Si hay más de un producto tengo que separarlo en numeradores y denominadores
            if (productos.size() > 1) {
                int cuantos = 0;
                int t;
                for (t = 0; t < productos.size(); t++) {
                    // A '/' and the factor after it are appended at the end and then removed from
                    // their old place, the later index first so the earlier index is still valid.
                    // The scan also reaches the pairs it has moved; only whether cuantos is above
                    // 1 is used afterwards.
                    if (productos.get(t).equals("/")) {
                        // Muevo el divisor al final
                        productos.add(productos.get(t));
                        productos.add(productos.get(t + 1));
                        productos.remove(t + 1);
                        productos.remove(t);
                        cuantos = cuantos + 1;
                    }
                }
                // The term is rebuilt from the reordered list, and the grouping step below
                // replaces it when there are several divisors.
                sumandos.set(k, "");
                for (t = 0; t < productos.size(); t++) {
                    sumandos.set(k, sumandos.get(k) + productos.get(t));
                }
                // Paréntesis para separar el denominador cuando hay varios
                if (cuantos > 1) {
                    // Everything after the first '/' becomes the denominator. Its remaining '/'
                    // turn into '*' (replaceAll works on the subList view, so the change reaches
                    // productos), and the whole denominator is wrapped in one pair of parentheses.
                    int i = productos.indexOf("/");
                    Collections.replaceAll(productos.subList(i + 1, productos.size()), "/", "*");
                    sumandos.set(k, String.join("", productos.subList(0, i + 1)) + "("
                            + String.join("", productos.subList(i + 1, productos.size())) + ")");
                }
            }
            devolver = devolver + sumandos.get(k);
        }
        Log.d(devolver, "COLOCO ECUACIÓN!!!!!!!!!!!");
        return devolver;
    }

    /**
     * Wraps everything before a term's first '/' in parentheses and keeps the single factor after
     * that '/' as the divisor, so "2*x/y" becomes "(2*x)/y". A '/' in second position, as in
     * "x/y", means a one-factor numerator, and the term is left as it is. Terms with fewer than
     * three pieces, and sign elements, are copied unchanged.
     */
    public String AnadirParentesisNumerador(String ec) {

        String devolver = "";
        List<String> sumandos;
        sumandos = SepararEnSumandos(ec);
        for (int k = 0; k < sumandos.size(); k++) {
            if (!sumandos.get(k).equals("+") && !sumandos.get(k).equals("-")) {

                List<String> productos;
                productos = SepararEnProductosTotales(sumandos.get(k));
                // Si hay más de un producto tengo que separarlo en numeradores y denominadores
                if (productos.size() > 2) {
                    String num = "";
                    for (int i = 0; i < productos.size(); i++) {
                        if (!productos.get(i).equals("/")) {
                            num = num + productos.get(i);
                        } else if (productos.get(i).equals("/") && i != 1) {
                            // Saco un paréntesis para el numerador
                            sumandos.set(k, "(" + num + ")/" + productos.get(i + 1));
                            // Setting i to the size ends the scan after the first qualifying '/'.
                            i = productos.size();
                        }
                    }
                }
            }
            devolver = devolver + sumandos.get(k);
        }

        Log.d("_" + devolver, "AÑADO PARENTESIISsssssssssssssssss");
        return devolver;
    }

    /**
     * Removes parentheses that do not change the value, term by term and recursively inside
     * groups, powers and function arguments. anterior is the sign element in front of ec in the
     * caller's text, or null when there is none; a group after '-' is opened only when its inside
     * is a single term. Examples: "+(x+1)" becomes "+x+1", "2-(x+1)" keeps its group, "2-(x)"
     * becomes "2-x", and "+2*(-x)" becomes "-2*x". Sign pairs left by inserted text are collapsed
     * at the end.
     */
    public String QuitarParentesisInnecesarios(String ec, String anterior) {
        Log.d("Voy a QUITARPARENTESIS", "_" + ec);
        String devolver = "";
        List<String> sumandos;
        sumandos = SepararEnSumandos(ec);
        int tamano = sumandos.size();
        for (int k = 0; k < tamano; k++) {
            Log.d("Sumando QUITARPARENTESIS", "_" + sumandos.get(k));
            if (!sumandos.get(k).equals("+") && !sumandos.get(k).equals("-")) {

                // Depth counter that starts at 1 for the opening '('. The inner characters must
                // leave it at 1, meaning their own parentheses balance, before the last ')' is
                // taken as the match of the first.
                int parentesis = 1;

                // Inside the text, the sign element just before this term replaces the caller's
                // anterior; the first term keeps what the caller passed.
                if (k > 0)
                    anterior = sumandos.get(k - 1);

                List<String> productos;
                productos = SepararEnProductosTotales(sumandos.get(k));

                // At most two pieces means a single factor, possibly behind a leading operator,
                // which is handled as a whole; more pieces are rebuilt factor by factor in the
                // else branch.
                if (productos.size() <= 2) {
                    char[] cadena;
                    cadena = sumandos.get(k).toCharArray();
                    List<String> elevados;
                    elevados = SepararEnElevado(sumandos.get(k));
                    if (elevados.size() == 1) {
                        if (cadena[0] == '(') {
                            for (int i = 1; i < cadena.length - 1; i++) {
                                if (cadena[i] == '(')
                                    parentesis = parentesis + 1;
                                else if (cadena[i] == ')')
                                    parentesis = parentesis - 1;
                            }
                            if (cadena[cadena.length - 1] == ')' && parentesis == 1) {

                                // A group with no '-' in front can always be opened. Its inside is
                                // cleaned recursively with the sign in front passed on, so nested
                                // groups follow the same rule.
                                if (anterior == null) {
                                    if (k > 0)
                                        sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), sumandos.get(k - 1)));
                                    else
                                        sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), null));
                                } else if (!anterior.equals("-")) {
                                    if (k > 0)
                                        sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), sumandos.get(k - 1)));
                                    else
                                        sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), null));
                                } else {
                                    // After '-', the group is opened only when its inside is one
                                    // term, optionally signed, with no top-level '^'. So "-(x)"
                                    // and "-(-x)" open, the latter ending as "+x" once sign pairs
                                    // collapse, while "-(x+1)" keeps its parentheses and only its
                                    // inside is cleaned.
                                    List<String> sum = SepararEnSumandos(sumandos.get(k).substring(1, cadena.length - 1));
                                    List<String> el = SepararEnElevado(productos.get(0).substring(1, cadena.length - 1));
                                    if (sum.size() <= 2 && el.size() == 1) {
                                        if (k > 0)
                                            sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), sumandos.get(k - 1)));
                                        else
                                            sumandos.set(k, QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), anterior));
                                    } else
                                        sumandos.set(k, "(" + QuitarParentesisInnecesarios(sumandos.get(k).substring(1, cadena.length - 1), anterior) + ")");
                                }
                            }
                        } else {

                            // A factor that is not a group is tried as name(argument), and only
                            // its argument is cleaned. Plain factors such as "x" or "2" make
                            // SepararEnFuncion return one element, so get(1) throws and the factor
                            // is kept unchanged.
                            try {
                                List<String> funcion;
                                funcion = SepararEnFuncion(sumandos.get(k));
                                sumandos.set(k, funcion.get(0) + "(" + QuitarParentesisInnecesarios(funcion.get(1), null) + ")");
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // With a top-level '^', the base and exponent are cleaned separately and
                        // rebuilt by QuitarParentesisPotencia.
                        Log.d("SumandoElevado QUITARPARENTESIS", "_" + elevados.get(0));
                        Log.d("SumandoElevado QUITARPARENTESIS", "_" + elevados.get(1));
                        sumandos.set(k, QuitarParentesisPotencia(elevados));
                    }
                } else {
                    // Several factors: the term is cleared and rebuilt by appending each cleaned
                    // factor and operator in order.
                    sumandos.set(k, "");
                    for (int t = 0; t < productos.size(); t++) {
                        Log.d("_" + productos.get(t), "Producto QUITARPARENTESIS");
                        char[] cadena = productos.get(t).toCharArray();
                        List<String> elevados = SepararEnElevado(productos.get(t));
                        if (elevados.size() == 1) {
                            if (cadena[0] == '(' && cadena[cadena.length - 1] == ')') {
                                // A group factor has its inside cleaned first; the number of terms
                                // in the result decides whether the parentheses can go.
                                String inn = QuitarParentesisInnecesarios(
                                        productos.get(t).substring(1, cadena.length - 1), null);
                                List<String> prodsumandos = SepararEnSumandos(inn);
                                // One unsigned term: the parentheses go, except after '/' when the
                                // inside is itself a product, because x/(2*y) differs from x/2*y.
                                if (prodsumandos.size() == 1) {
                                    if (t > 0 && productos.get(t - 1).equals("/")
                                            && (SepararEnProducto(inn).size() > 1))
                                        productos.set(t, "(" + inn + ")");
                                    else
                                        productos.set(t, inn);
                                } else if (prodsumandos.size() == 2) {
                                    // A signed single term such as "-x": as the first factor its
                                    // parentheses go unless a '/' follows, so "(-x)*y" becomes
                                    // "-x*y"; in a later position not after '/', its sign moves
                                    // onto the term's sign element.
                                    if (t == 0 && productos.get(t + 1).equals("/"))
                                        productos.set(t, "(" + inn + ")");
                                    else if (t == 0)
                                        productos.set(t, inn);
                                    else if (!productos.get(t - 1).equals("/") && k > 0) {
                                        Log.d(sumandos.get(k - 1) + "_" + productos.get(t), "QUE PASA!!!!");
                                        // Reads the sign element before this term; a term at k = 0
                                        // has none (a function's argument), so it keeps the group.
                                        if (sumandos.get(k - 1).equals("+"))
                                            sumandos.set(k - 1, "-");
                                        else
                                            sumandos.set(k - 1, "+");
                                        // inn starts with its sign here, so substring(1) drops
                                        // that sign once the sign element has been flipped.
                                        productos.set(t, inn.substring(1));
                                        Log.d(sumandos.get(k - 1) + "_" + productos.get(t), "QUE PASA ahora!!!!");
                                    } else
                                        productos.set(t, "(" + inn + ")");
                                } else
                                    productos.set(t, "(" + inn + ")");
                            } else {
                                try {
                                    List<String> funcion;
                                    funcion = SepararEnFuncion(productos.get(t));
                                    productos.set(t, funcion.get(0) + "(" + QuitarParentesisInnecesarios(funcion.get(1), null) + ")");
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Same rule as for a whole term.
                            productos.set(t, QuitarParentesisPotencia(elevados));
                        }
                        // Operators go through the same steps: SepararEnFuncion returns them
                        // whole, get(1) throws, and they are appended unchanged.
                        sumandos.set(k, sumandos.get(k) + productos.get(t));
                    }
                }
                // Sign elements are skipped by the loop and written here, just before their term,
                // so any flip made while rebuilding the term is the sign that appears. A term at
                // index 0 has no sign element in front.
                if (k > 0)
                    devolver = devolver + sumandos.get(k - 1);
                devolver = devolver + sumandos.get(k);
            }
        }
        // Recursive results and moved signs can leave two signs side by side, as in "+-x"; each
        // pair becomes the single sign it stands for.
        devolver = devolver.replace("--", "+").replace("++", "+").replace("-+", "-").replace("+-", "-");
        return devolver;
    }

    /**
     * Rebuilds base^exponent from the two parts SepararEnElevado gives. Each part is cleaned on
     * its own and parenthesised only when it holds more than one term or factor, or its own '^'.
     * Example: "(x)^(2)" becomes "x^2", "(x+1)^(2)" becomes "(x+1)^2", and "2^(x^2)" and
     * "(x^2)^3" keep their parentheses.
     */
    private String QuitarParentesisPotencia(List<String> elevados) {
        String e0 = QuitarParentesisInnecesarios(elevados.get(0), null);
        String e1 = QuitarParentesisInnecesarios(elevados.get(1), null);
        // A signed part such as "-x" counts as two elements for SepararEnSumandos, so it keeps its
        // group: "(-x)^(2)" becomes "(-x)^2".
        boolean simple0 = SepararEnSumandos(e0).size() == 1 && SepararEnProducto(e0).size() == 1
                && SepararEnElevado(e0).size() == 1;
        boolean simple1 = SepararEnSumandos(e1).size() == 1 && SepararEnProducto(e1).size() == 1
                && SepararEnElevado(e1).size() == 1;
        return (simple0 ? e0 : "(" + e0 + ")") + "^" + (simple1 ? e1 : "(" + e1 + ")");
    }

    // CALCULO TODOS LOS SUMANDOS
    public List<String> SepararEnSumandos(String ec) {
        // Splits at every '+' and '-' outside parentheses into terms and sign elements that
        // alternate: "x^2-3*(x+1)" gives [x^2, -, 3*(x+1)], and "-x+2" gives [-, x, +, 2]. A sign
        // at index 0 gets no empty term before it, but two signs in a row leave an empty term
        // between them, and a '-' right after '^' also splits, as in "x^-2". Empty text gives an
        // empty list, and a last term inside unclosed parentheses is not added.
        List<String> s = new ArrayList<String>();
        char[] cadena;
        cadena = ec.toCharArray();
        int i1 = 0;
        int parentesis = 0;
        for (int i = 0; i < ec.length(); i++) {
            if (cadena[i] == '(')
                parentesis++;
            else if (cadena[i] == ')')
                parentesis--;

            // i1 is where the current term starts; each split copies the text from there up to the
            // sign and then moves i1 past the sign.
            if ((cadena[i] == '+' || cadena[i] == '-') && parentesis == 0) {
                if (i > 0) {
                    s.add(ec.substring(i1, i));
                    s.add(ec.substring(i, i + 1));
                } else
                    s.add("" + cadena[i]);
                i1 = i + 1;
            } else if (i == ec.length() - 1 && parentesis == 0)
                s.add(ec.substring(i1, i + 1));
        }
        return s;
    }

    // Calculo productos
    private List<String> SepararEnProducto(String ec) {
        // Splits only at the first '*' or '/' outside parentheses, giving [left, operator, rest]
        // with the rest unsplit, or the whole text as one element. Example: "2*x/3" gives [2, *,
        // x/3]. Callers read element 0 as the leading factor and element 2 as everything after it;
        // a leading operator gives an empty left part.
        List<String> s = new ArrayList<String>();
        char[] cadena;
        cadena = ec.toCharArray();
        int i1 = 0;
        int parentesis = 0;
        for (int i = 0; i < ec.length(); i++) {
            if (cadena[i] == '(')
                parentesis++;
            else if (cadena[i] == ')')
                parentesis--;

            if ((cadena[i] == '*' || cadena[i] == '/') && parentesis == 0) {
                s.add(ec.substring(i1, i));
                s.add(ec.substring(i, i + 1));
                // Setting i to the length ends the loop after this first split, so the end-of-text
                // case is not reached.
                s.add(ec.substring(i + 1));
                i = ec.length();
            } else if (i == ec.length() - 1 && parentesis == 0)
                s.add(ec.substring(i1, i + 1));
        }
        return s;
    }

    // Calculo todos los productos
    private List<String> SepararEnProductosTotales(String ec) {
        // Splits at every '*' and '/' outside parentheses into factors and operators that
        // alternate: "2*x/(y+1)" gives [2, *, x, /, (y+1)]. A single factor gives a one-element
        // list, so callers use size 1 to mean "no product". A leading operator becomes the first
        // element, with no empty part before it.
        List<String> s = new ArrayList<String>();
        char[] cadena;
        cadena = ec.toCharArray();
        int i1 = 0;
        int parentesis = 0;
        for (int i = 0; i < ec.length(); i++) {
            if (cadena[i] == '(')
                parentesis++;
            else if (cadena[i] == ')')
                parentesis--;

            if ((cadena[i] == '*' || cadena[i] == '/') && parentesis == 0) {
                if (i > 0) {
                    s.add(ec.substring(i1, i));
                    s.add(ec.substring(i, i + 1));
                } else
                    s.add("" + cadena[i]);
                i1 = i + 1;
            } else if (i == ec.length() - 1 && parentesis == 0)
                s.add(ec.substring(i1, i + 1));
        }
        return s;
    }

    /**
     * Splits at the first '^' outside parentheses into [base, everything after], so "x^2^3" gives
     * [x, 2^3] and "(x+1)^2" gives [(x+1), 2]; without a '^' it returns the whole text. The split
     * ignores '+' and '*', so callers pass a single factor: "x^2+1" would give [x, 2+1].
     */
    private List<String> SepararEnElevado(String ec) {
        List<String> s = new ArrayList<String>();
        char[] cadena;
        cadena = ec.toCharArray();
        int i1 = 0;
        int parentesis = 0;
        for (int i = 0; i < ec.length(); i++) {
            if (cadena[i] == '(')
                parentesis++;
            else if (cadena[i] == ')')
                parentesis--;

            if ((cadena[i] == '^') && parentesis == 0) {

                s.add(ec.substring(i1, i));
                s.add(ec.substring(i + 1));
                i = ec.length();

            } else if (i == ec.length() - 1 && parentesis == 0)
                s.add(ec.substring(i1, i + 1));
        }

        return s;
    }

    /**
     * Splits "name(argument)" using the name's known length, chosen from its first one or two
     * letters, and takes the argument as everything between that '(' and the last character.
     * Examples: "ln(x)" gives [ln, x], "sqrt(x+1)" gives [sqrt, x+1], and "csec(x)" gives [csec,
     * x]. Text whose first letter starts no known name returns itself alone, which callers read as
     * "not a function". The text must end with the call's ')': "sin(x)^2" would give [sin, x)^],
     * and a short text such as "e" throws.
     */
    private List<String> SepararEnFuncion(String ec) {
        List<String> s = new ArrayList<String>();
        char[] cadena;
        cadena = ec.toCharArray();
        // A first letter 'e' is read as exp.
        if (cadena[0] == 'e') {
            s.add(ec.substring(0, 3));
            s.add(ec.substring(4, ec.length() - 1));
        } else if (cadena[0] == 's') {
            // 's' followed by 'q' is sqrt; otherwise the name is sin or sec, three letters long.
            if (cadena[1] == 'q') {
                s.add(ec.substring(0, 4));
                s.add(ec.substring(5, ec.length() - 1));
            } else {
                s.add(ec.substring(0, 3));
                s.add(ec.substring(4, ec.length() - 1));
            }
        } else if ((cadena[0] == 'c') || (cadena[0] == 't')) {
            // 'c' or 't' followed by 's' is csec; otherwise the name is cos, cot or tan.
            if (cadena[1] == 's') {
                s.add(ec.substring(0, 4));
                s.add(ec.substring(5, ec.length() - 1));
            } else {
                s.add(ec.substring(0, 3));
                s.add(ec.substring(4, ec.length() - 1));
            }
        } else if (cadena[0] == 'l') {
            // 'l' followed by 'n' is ln; otherwise the name is log.
            if (cadena[1] == 'n') {
                s.add(ec.substring(0, 2));
                s.add(ec.substring(3, ec.length() - 1));
            } else {
                s.add(ec.substring(0, 3));
                s.add(ec.substring(4, ec.length() - 1));
            }
        } else if (cadena[0] == 'a') {
            // 'a' followed by 'b' is abs; otherwise the name is asin, acos or atan, four letters
            // long.
            if (cadena[1] == 'b') {
                s.add(ec.substring(0, 3));
                s.add(ec.substring(4, ec.length() - 1));
            } else {
                s.add(ec.substring(0, 4));
                s.add(ec.substring(5, ec.length() - 1));
            }
        } else
            s.add(ec);
        return s;
    }

    /**
     * Differentiates term by term, copying sign elements and writing each term's derivative as
     * text. Constants give "0", a lone x gives "1", and other terms go by shape to the power,
     * function, product or quotient rule, most of which call Derivar again on their parts.
     * Example: "3*x^2" splits at its '*' into "3" and "x^2"; the product rule sees the constant 3
     * and writes "(3)*(" plus the derivative of x^2, which DerivadaPolinomica("1", "2") writes as
     * "2x", giving "(3)*(2x)". The output is not simplified.
     */
    public String Derivar(String ecuacion) {
        String cadena = "";

        List<String> sumandos;
        sumandos = SepararEnSumandos(ecuacion);

        for (int k = 0; k < sumandos.size(); k++) {
            Log.d("sumandos", "_ " + sumandos.get(k));
            if (sumandos.get(k).equals("+") || sumandos.get(k).equals("-"))
                cadena = cadena + sumandos.get(k);
            else if (EsNumero(sumandos.get(k)))
                cadena = cadena + DerivadaConstante();
            else {

                List<String> productos;
                productos = SepararEnProductosTotales(
                        sumandos.get(k));
                // Saco los productos totales sin modificar (Opero directamente el cociente),
                // cuando tengo productos totales tengo el producto normal

                // Si hay un solo término tengo que derivar la función que contiene
                // Primero miro si tengo un solo producto
                if (productos.size() == 1) {
                    Log.d("productos", "_ " + productos.get(0));
                    switch (productos.get(0)) {
                        case "x":
                            cadena = cadena + DerivadaPolinomica("1", "1");
                            break;

                        default:
                            // Miro elevados
                            List<String> elevados;
                            elevados = SepararEnElevado(productos.get(0));
                            // Si solo tengo un elemento es una función sin exponente
                            if (elevados.size() == 1) {
                                Log.d("elevados", "_ " + elevados.get(0));
                                // Miro si es un paréntesis
                                String funcion = elevados.get(0);
                                // A whole group such as "(x+1)" is differentiated inside and kept
                                // in parentheses.
                                if (funcion.indexOf("(") == 0)
                                    cadena = cadena + "(" + Derivar(funcion.substring(1, funcion.length() - 1)) + ")";
                                else {
                                    // Separo en función y valor
                                    List<String> funciones;
                                    // Otherwise the factor must have the form name(argument); a
                                    // factor that does not, such as a lone letter, makes
                                    // SepararEnFuncion return one element, and get(1) throws.
                                    funciones = SepararEnFuncion(elevados.get(0));
                                    Log.d("funciones", "_ " + funciones.get(0));
                                    Log.d("funciones", "_ " + funciones.get(1));
                                    cadena = cadena + DerivadaFuncion(funciones.get(0), funciones.get(1));
                                }
                            }
                            // Si tengo dos elementos puede ser exponencial o una función elevada a un
                            // número
                            else {
                                Log.d("elevados", "_ " + elevados.get(0));
                                Log.d("elevados", "_ " + elevados.get(1));
                                switch (elevados.get(0)) {
                                    // exp(1) is e, so exp(1)^u is differentiated as e^u.
                                    case "exp(1)":
                                        // Exponencial
                                        cadena = cadena + DerivadaExponencial(elevados.get(1));
                                        break;
                                    // A base of x: a constant exponent n uses the power rule with
                                    // coefficient 1, so "x^3" gives "3x^2"; an exponent containing
                                    // x uses the rule for u^v.
                                    case "x":
                                        if (EsNumero(elevados.get(1))) // No tengo que derivar la función porque es x
                                            cadena = cadena + DerivadaPolinomica("1", elevados.get(1));
                                        // Derivada de una función elevada a otra función
                                        else
                                            cadena = cadena
                                                    + DerivadaFuncionElevadaFuncion(elevados.get(0), elevados.get(1));
                                        break;
                                    default:
                                        // Other bases: a constant base with a variable exponent
                                        // (2^x), a variable base with a constant exponent
                                        // ((x+1)^2), or both variable. A base and an exponent that
                                        // are both constant never reach this point, because the
                                        // whole term was already treated as a number.
                                        if (EsNumero(elevados.get(0)))
                                            // Derivada de un número elevado a una función
                                            cadena = cadena
                                                    + DerivadaNumeroElevadoFuncion(elevados.get(0), elevados.get(1));
                                        else if (EsNumero(elevados.get(1)))
                                            // Derivada de una función elevada a un número
                                            cadena = cadena
                                                    + DerivadaFuncionElevadaNumero(elevados.get(0), elevados.get(1));
                                        else
                                            cadena = cadena
                                                    + DerivadaFuncionElevadaFuncion(elevados.get(0), elevados.get(1));
                                }
                            }
                    }
                } else {
                    // Several factors: if any top-level '*' exists, the product rule takes over,
                    // splitting at the first '*' into f and g; only a term whose operators are all
                    // '/' uses the quotient rule. Example: "x*sin(x)/2" splits into f "x" and g
                    // "sin(x)/2", and the quotient inside g is handled when g is differentiated.
                    boolean prod = false;
                    // Miro si tengo un producto
                    for (int i = 0; i < productos.size(); i++) {
                        if (productos.get(i).equals("*")) {
                            prod = true;
                            // COGER TODOS LOS PRODUCTOS PERO EN UNA SEPARACIÓN DOS SOLO
                            // CONCATENO DESDE EL PRODUCTO TOTAL ORDENADO PARA SEPARAR EL PRODUCTO POR
                            // PRIMERA VEZ
                            String pd1 = "";
                            String pd2 = "";
                            // Cojo el producto en dos partes f y g
                            int j1 = 0;
                            for (j1 = 0; j1 < i; j1++)
                                pd1 = pd1 + productos.get(j1);
                            for (j1 = i + 1; j1 < productos.size(); j1++)
                                pd2 = pd2 + productos.get(j1);
                            // Hago la derivada Producto
                            cadena = cadena + DerivadaProducto(pd1, pd2);
                            // Setting i to the size stops the search after the first '*'.
                            i = productos.size();
                        }
                    }

                    // Only '/' here: SepararEnProducto splits at the first '/', so "1/x/x" becomes
                    // f "1" over g "x/x".
                    if (!prod) {
                        // Separo en productos ordenado para el cociente
                        productos = SepararEnProducto(sumandos.get(k));
                        // Hago la derivada Cociente
                        cadena = cadena + DerivadaCociente(productos.get(0), productos.get(2));
                    }
                }
            }
        }
        // A '-' followed by a derivative that starts with '-' becomes '+': "-1/x" gives "-" and
        // "-1*(1)/(x)^2", which collapse to "+1*(1)/(x)^2".
        cadena = cadena.replace("--", "+").replace("++", "+").replace("-+", "-").replace("+-", "-");

        return cadena;
    }

    /**
     * Derivative of any constant term; DerivadaPolinomica and DerivadaFuncionElevadaNumero also
     * use it for a zero exponent.
     */
    public String DerivadaConstante() {
        return "0";
    }

    /**
     * Derivative of a·x^b as text, where a is a coefficient and b an exponent without x; Derivar
     * always passes a = "1". With integer literals the power rule is applied directly: for a = 1,
     * b = 2 gives "2x", b = 5 gives "5x^4", b = -2 gives "-2x^(-3)" with the negative exponent
     * grouped, b = 1 gives a itself, and b = 0 gives "0". A b that is not an integer literal is
     * evaluated instead; when neither attempt fits, the result stays "".
     */
    public String DerivadaPolinomica(String a, String b) {
        String resultado = "";
        if (b.indexOf("(") == 0)
            b = b.substring(1, b.length() - 1);
        // Si tengo un número elevado a un número, simplifico y multiplico o fundo la x
        try {
            int a1 = Integer.parseInt(a);
            int b1 = Integer.parseInt(b);
            if (a1 == 1 && b1 == 1)
                resultado = "1";
            else if (b1 == 0)
                resultado = DerivadaConstante(); // Derivada de una constante (0)
            else if (b1 == 1)
                resultado = a;
            else if (b1 == 2)
                resultado = (a1 * b1) + "x";
            else if (b1 > 0)
                resultado = (a1 * b1) + "x^" + (b1 - 1);
            else
                resultado = (a1 * b1) + "x^(" + (b1 - 1) + ")";
        } catch (Exception e) {
            // El exponente es una función
            try {
                // b is not an integer literal, for example "2*2" or "1/2". CalcularValor computes
                // its value (x = 1 is used, but b has no x). A whole value such as 4 follows the
                // same rules as a literal; any other value, such as 0.5, is written as
                // a*(b)*x^(b-1) with b kept as text.
                int a1 = Integer.parseInt(a);
                double c1 = CalcularValor("1", b);
                if (c1 == (int) c1) {
                    int b1 = (int) c1;
                    if (a1 == 1 && b1 == 1)
                        resultado = "1";
                    else if (b1 == 0)
                        resultado = DerivadaConstante(); // Derivada de una constante (0)
                    else if (b1 == 1)
                        resultado = a;
                    else if (b1 == 2)
                        resultado = (a1 * b1) + "x";
                    else if (b1 > 0)
                        resultado = (a1 * b1) + "x^" + (b1 - 1);
                    else
                        resultado = (a1 * b1) + "x^(" + (b1 - 1) + ")";
                } else
                    resultado = a1 + "*(" + b + ")*x^(" + b + "-1)";
            } catch (Exception e1) {
                // Lo mismo pero en el exponente tengo un número y en la base una función
                try {
                    // Third attempt, for a non-integer a with an integer exponent: a is evaluated,
                    // and a whole value follows the same rules; otherwise a is kept as text in
                    // front of x. If this attempt also fails, its catch is empty and "" is
                    // returned.
                    int b1 = Integer.parseInt(b);
                    double c1 = CalcularValor("1", a);
                    if (c1 == (int) c1) {
                        int a1 = (int) c1;
                        if (a1 == 1 && b1 == 1)
                            resultado = "1";
                        else if (b1 == 0)
                            resultado = DerivadaConstante(); // Derivada de una constante (0)
                        else if (b1 == 1)
                            resultado = a;
                        else if (b1 == 2)
                            resultado = (a1 * b1) + "x";
                        else if (b1 > 0)
                            resultado = (a1 * b1) + "x^" + (b1 - 1);
                        else
                            resultado = (a1 * b1) + "x^(" + (b1 - 1) + ")";
                    } else if (b1 == 0) {
                        resultado = DerivadaConstante(); // Derivada de una constante (0)
                    } else if (b1 == 1) {
                        resultado = a + "x";
                    } else if (b1 == 2)
                        resultado = "2" + a + "x";
                    else if (b1 > 0)
                        resultado = b1 + "*" + a + "x^" + (b1 - 1);
                    else
                        resultado = b1 + "*" + a + "x^(" + (b1 - 1) + ")";
                } catch (Exception e2) {
                }
            }
        }
        return resultado;
    }

    // Derivada de una función.
    // Log,abs,cos,cot,exp,log, sec, sin, tan, asin, acos, atan, csec, sqrt
    public String DerivadaFuncion(String funcion, String dentro) {
        // Applies the chain rule for each function: the derivative of dentro times the derivative
        // of the outer function. dentro is inserted as written, inside parentheses wherever it
        // stands alone. Example: "sin", "x" gives "(1)*cos(x)". An unknown name returns "".
        String resultado = "";
        switch (funcion) {
            case "ln":
                // ln: u' divided by u.
                resultado = "(" + Derivar(dentro) + ")/(" + dentro + ")";
                break;
            case "abs":
                // abs: u' times u/|u|.
                resultado = "(" + Derivar(dentro) + ")*(" + dentro + ")/abs(" + dentro + ")";
                break;
            case "cos":
                // cos: -u' times sin(u).
                resultado = "(-(" + Derivar(dentro) + "))*sin(" + dentro + ")";
                break;
            case "cot":
                // cot: -u' times csec(u) squared.
                resultado = "(-(" + Derivar(dentro) + "))*(csec(" + dentro + "))^2";
                break;
            case "exp":
                resultado = DerivadaExponencial(dentro);
                break;
            case "log":
                // log is handled as base 10, matching ResultadoFuncion's log(10) = 1: u' times
                // log(e), divided by u, equals u'/(u·ln 10).
                resultado = "((" + Derivar(dentro) + ")*log(exp(1)))/(" + dentro + ")";
                break;
            case "sec":
                resultado = "(" + Derivar(dentro) + ")*tan(" + dentro + ")*sec(" + dentro + ")";
                break;
            case "sin":
                resultado = "(" + Derivar(dentro) + ")*cos(" + dentro + ")";
                break;
            case "tan":
                // tan: u' times sec(u) squared.
                resultado = "(" + Derivar(dentro) + ")*(sec(" + dentro + "))^2";
                break;
            case "asin":
                // asin: u' over √(1 - u²); acos is the same with the sign reversed.
                resultado = "(" + Derivar(dentro) + ")/sqrt(1-(" + dentro + ")^2)";
                break;
            case "acos":
                resultado = "(-(" + Derivar(dentro) + "))/sqrt(1-(" + dentro + ")^2)";
                break;
            case "atan":
                // atan: u' over 1 + u².
                resultado = "(" + Derivar(dentro) + ")/(1+(" + dentro + ")^2)";
                break;
            case "csec":
                resultado = "(-(" + Derivar(dentro) + "))*csec(" + dentro + ")*cot(" + dentro + ")";
                break;
            case "sqrt":
                // sqrt: u' over 2√u.
                resultado = "(" + Derivar(dentro) + ")/(2*sqrt(" + dentro + "))";
                break;
        }
        return resultado;
    }

    /**
     * Removes an outer pair of parentheses only when it spans a single factor with no top-level
     * '^'. So "(x+1)" loses it, while "(a)*(b)" and "(x+1)^2" keep theirs.
     */
    private String QuitarParentesisExteriores(String ec) {
        if (ec.indexOf("(") == 0 && SepararEnProducto(ec).size() == 1 && SepararEnElevado(ec).size() == 1)
            return ec.substring(1, ec.length() - 1);
        return ec;
    }

    /**
     * Derivative of u^v where both parts may depend on x, written as u'·v·u^(v-1) + v'·ln(u)·u^v.
     * Outer parentheses are removed from each part first so they are not doubled. Example: u = x
     * and v = x give "(1)*(x)*(x)^(x-1)+(1)*ln(x)*(x)^(x)".
     */
    public String DerivadaFuncionElevadaFuncion(String base, String exp) {
        base = QuitarParentesisExteriores(base);
        exp = QuitarParentesisExteriores(exp);
        // Resto uno a los sumandos enteros del exponente
        List<String> sumandos;
        sumandos = SepararEnSumandos(exp);
        String exp1 = "";
        boolean entero = false;
        // v - 1 is written by changing an integer term of v instead of appending "-1": "x+3"
        // becomes "x+2", and "-x-3" becomes "-x-4", because a number after a '-' grows by one.
        // Sign elements and non-integer terms are copied unchanged.
        for (int i = 0; i < sumandos.size(); i++) {
            try {
                // COSAS COMO (x+1)^(-x+3)
                if (i > 0 && sumandos.get(i - 1).equals("-"))
                    exp1 = exp1 + (Integer.parseInt(sumandos.get(i)) + 1);
                else
                    exp1 = exp1 + (Integer.parseInt(sumandos.get(i)) - 1);
                entero = true;
            } catch (Exception e) {
                exp1 = exp1 + sumandos.get(i);
            }
        }

        // With no integer term, "-1" is appended to the whole exponent, so "x" gives "x-1".
        if (!entero)
            exp1 = exp + "-1";

        return "(" + Derivar(base) + ")*(" + exp + ")*(" + base + ")^(" + exp1 + ")+(" + Derivar(exp) + ")*ln(" + base
                + ")*(" + base + ")^(" + exp + ")";
    }

    /**
     * Chain rule for e^u: u' times exp(u). Example: "2*x" gives "((2)*(1))*exp(2*x)", since the
     * product rule writes the derivative of 2*x as "(2)*(1)".
     */
    public String DerivadaExponencial(String funcion) {
        return "(" + Derivar(funcion) + ")*exp(" + funcion + ")";
    }

    // Asumo que si siempre a^b es a>0 para no tener problemas
    public String DerivadaNumeroElevadoFuncion(String base, String exp) {
        String resultado;

        // Derivative of a^u for a constant base: u'·ln(a)·a^u. The base is evaluated (it has no x,
        // so x = 1 does not matter). A whole value is written as an integer, so "(2)" appears as
        // 2; a value equal to Math.E uses the e^u rule; any other value keeps the base's text.
        double b = CalcularValor("1", base);
        if (b == (int) b) {
            int a = (int) b;
            resultado = "(" + Derivar(exp) + ")*ln(" + a + ")*(" + a + ")^" + exp;
        } else if (b == Math.E) {
            resultado = DerivadaExponencial(exp);
        } else
            resultado = "(" + Derivar(exp) + ")*ln(" + base + ")*(" + base + ")^" + exp;

        return resultado;
    }

    // Derivada función elevada a número
    public String DerivadaFuncionElevadaNumero(String base, String exp) {
        // Power rule with the chain rule for u^n with constant n: n·u'·u^(n-1). Example: base
        // "sin(x)" and exponent "3" give "(3)*((1)*cos(x))*(sin(x))^2". n = 2 gives "2*(u')*(u)"
        // with no power, a negative n keeps its new exponent grouped as in ^(-3), n = 1 gives u'
        // alone, and n = 0 gives "0". Wrapping parentheses on the exponent are removed first.
        String resultado = "";
        if (exp.indexOf("(") == 0)
            exp = exp.substring(1, exp.length() - 1);
        try {
            int b1 = Integer.parseInt(exp);
            if (b1 == 0)
                resultado = DerivadaConstante(); // Derivada de una constante (0)
            else if (b1 == 1)
                resultado = Derivar(base);
            else if (b1 == 2)
                resultado = b1 + "*(" + Derivar(base) + ")*(" + base + ")";
            else if (b1 > 0)
                resultado = "(" + b1 + ")*(" + Derivar(base) + ")*(" + base + ")^" + (b1 - 1);
            else
                resultado = "(" + b1 + ")*(" + Derivar(base) + ")*(" + base + ")^(" + (b1 - 1) + ")";

        } catch (Exception e) {
            // El exponente no es un entero escrito, calculo su valor
            double c1 = CalcularValor("1", exp);
            // An exponent that is not an integer literal is evaluated: "2+1" counts as 3 and
            // follows the rules above, while a value that is not whole, such as 1/2, gives the
            // general form (e)*(u')*(u)^(e-1) with the exponent kept as text.
            if (c1 == (int) c1) {
                int b1 = (int) c1;
                if (b1 == 0)
                    resultado = DerivadaConstante(); // Derivada de una constante (0)
                else if (b1 == 1)
                    resultado = Derivar(base);
                else if (b1 == 2)
                    resultado = b1 + "*(" + Derivar(base) + ")*(" + base + ")";
                else if (b1 > 0)
                    resultado = "(" + b1 + ")*(" + Derivar(base) + ")*(" + base + ")^" + (b1 - 1);
                else
                    resultado = "(" + b1 + ")*(" + Derivar(base) + ")*(" + base + ")^(" + (b1 - 1) + ")";
            } else {
                resultado = "(" + exp + ")*(" + Derivar(base) + ")*(" + base + ")^(" + exp + "-1)";
            }
        }
        return resultado;
    }

    public String DerivadaProducto(String f, String g) {
        // Quito el paréntesis cuando cierra al final de f: "(x+1)" pierde el suyo, "(x+1)^2" no
        f = QuitarParentesisExteriores(f);
        // Derivada de un producto
        // Si uno de los elementos es un número, no tengo que derivarlo, solo multiplicar
        // el número por la derivada de la función
        String derivada = "";
        // With f constant, only g is differentiated, giving "(f)*(g')"; with g constant the result
        // is "g*(f')". Otherwise the product rule f'·g + f·g' is written with g bare; g is the
        // rest of a term, with no top-level '+' or '-', so its '*' and '/' read the same without
        // parentheses.
        if (EsNumero(f))
            derivada = "(" + f + ")*(" + Derivar(g) + ")";
        else if (EsNumero(g))
            derivada = g + "*(" + Derivar(f) + ")";
        else
            derivada = "(" + Derivar(f) + ")*" + g + "+(" + f + ")*(" + Derivar(g) + ")";
        return derivada;
    }

    /**
     * Quotient rule (f'·g - f·g')/g², with shortcuts: a constant g gives f'/(g), and a constant f
     * gives -f·g'/g². When g is a power with a parenthesised base, the square is written directly:
     * "(x+1)^3" becomes "(x+1)^(6)", and an exponent e that is not an integer becomes ^(2*(e)).
     * Example: f "1" and g "x" give "-1*(1)/(x)^2".
     */
    public String DerivadaCociente(String f, String g) {
        String derivada;
        // Removing a wrapping pair lets a grouped power such as "((x+1)^2)" be recognised as a
        // power below.
        if (g.indexOf("(") == 0 && g.lastIndexOf(")") == g.length() - 1)
            g = g.substring(1, g.length() - 1);

        if (EsNumero(g))
            // Si g es un número solo derivo el numerador
            derivada = Derivar(f) + "/(" + g + ")";
        else {
            String abajo;
            // Tengo que derivar el denominador o simplemente elevar al cuadrado una función
            // o derivar
            List<String> elevados = SepararEnElevado(g);
            if (elevados.size() == 1)
                abajo = "(" + g + ")^2";
            else {
                // No tengo en cuenta si en la base hay un número elevado a una función porque
                // en ese caso ya sería una función directamente (función exponencial)
                String b = elevados.get(0);
                String e = elevados.get(1);

                if (e.indexOf("(") == 0) // Quito los paréntesis si los tengo
                    e = e.substring(1, e.length() - 1);

                // Only a parenthesised base gets its exponent doubled; a bare base, as the x in
                // "x^2", leaves the whole power squared as "(x^2)^2".
                if (b.indexOf("(") == 0) {
                    b = b.substring(1, b.length() - 1);
                    if (EsNumeroEntero(e)) {
                        e = 2 * Integer.parseInt(e) + ""; // exponente al cuadrado
                        abajo = "(" + b + ")^(" + e + ")";
                    } else
                        abajo = "(" + b + ")^(2*(" + e + "))";
                } else
                    abajo = "(" + g + ")^2"; // Cuando hay una función
            }

            // For a constant f, f' is 0, so the numerator f'·g - f·g' reduces to -f·g'.
            if (EsNumero(f))
                derivada = "-" + f + "*(" + Derivar(g) + ")/" + abajo;
            else
                derivada = "((" + Derivar(f) + ")*(" + g + ")-(" + f + ")*(" + Derivar(g) + "))/" + abajo;
        }
        return derivada;
    }

// Funciones para simplificar o cálculos extra

    public String CalcularExponente(String ec) {
        // Collapses a power tower written without parentheses into one exponent. The levels after
        // the first '^' are read one by one; each join becomes '*' when either side is a number
        // and otherwise stays '^', and the result is simplified with a sign added for
        // SimplificarYOperar and removed afterwards. Example: the exponent text "2^3" (from x^2^3)
        // becomes "2*3", which simplifies to "6", so the factor is read as x^6. Text without a
        // top-level '^' is returned unchanged.
        Log.d(ec, "RECIBOdevuelvo ESTE EXPONENTEeeeeeeeeeeeeeeeeeeeeeee!!");
        String cadena = "";
        String base;
        // Miro el primer elemento para la base
        List<String> elevados;
        elevados = SepararEnElevado(ec);
        if (elevados.size() > 1) {
            base = elevados.get(0);

            cadena = base;
            elevados = SepararEnElevado(elevados.get(1));
            while (elevados.size() > 1) {
                // Si al menos uno es un número puedo multiplicar directamente
                if (EsNumero(base) || EsNumero(elevados.get(0)))
                    cadena = cadena + "*" + elevados.get(0);
                else
                    cadena = cadena + "^" + elevados.get(0);
                elevados = SepararEnElevado(elevados.get(1));
                base = elevados.get(0);
            }
            if (EsNumero(base) || EsNumero(elevados.get(0)))
                cadena = cadena + "*" + elevados.get(0);
            else
                cadena = cadena + "^" + elevados.get(0);

            if (cadena != ec)
                cadena = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(cadena)));
            Log.d(cadena, "DEVUELVO ESTE EXPONENTEeeeeeeeeeeeeeeeeeeeeeee!!");
            ec = cadena;
        }
        return ec;
    }


    /**
     * Replaces a function call in a factor with its exact value when ResultadoFuncion knows one,
     * and otherwise with the call with its argument simplified. In a power, each side that is a
     * call is handled separately: "sin(pi/2)^2" becomes "1^2", and "2^ln(1)" becomes "2^(0)". A
     * factor with no call, such as "x^2", comes back unchanged.
     */
    public String SimplificarDentroFuncion(String ec) {
        // Si tengo una función elevada a otra función directamente hago el resultado sino
        // simplifico los dentro
        List<String> elevados;
        List<String> funcion0;
        List<String> funcion1;
        elevados = SepararEnElevado(ec);
        if (elevados.size() != 1) {
            funcion0 = SepararEnFuncion(elevados.get(0));
            funcion1 = SepararEnFuncion(elevados.get(1));
            if (funcion0.size() != 1 || funcion1.size() != 1) {
                if (funcion0.size() == 1) {
                    ec = elevados.get(0) + "^(" + ResultadoFuncion(funcion1.get(0), funcion1.get(1)) + ")";
                }
                else if (funcion1.size() == 1) {
                    ec = ResultadoFuncion(funcion0.get(0), funcion0.get(1)) + "^" + elevados.get(1);
                }
                else
                    ec = ResultadoFuncion(funcion0.get(0), funcion0.get(1)) + "^("
                            + ResultadoFuncion(funcion1.get(0), funcion1.get(1)) + ")";
            }
        } else // Si tengo una función con una autofunción hago el resultado directamente
        {
            // Separo en función y valor
            List<String> funcion;
            funcion = SepararEnFuncion(ec);
            if (funcion.size() != 1)
                ec = ResultadoFuncion(funcion.get(0), funcion.get(1));
        }
        return ec;
    }

    /**
     * Evaluates funcion at dentro exactly when the argument text matches a known case, and
     * otherwise returns funcion(simplified dentro). Matching is on literal text: sin gives 0 for
     * "0", "pi" or "-pi", 1 for "pi/2" and -1 for "-pi/2", but "(pi/2)" falls to the general case.
     * A function applied to its own inverse, such as sin(asin(u)) or asin(sin(u)), returns u
     * simplified.
     */
    public String ResultadoFuncion(String funcion, String dentro) {
        String devolver = null;
        String s;
        int n;
        List<String> s1;
        switch (funcion) {
            case "ln":
                if (dentro.equals("1"))
                    devolver = "0";
                else if (dentro.equals("e"))
                    devolver = "1";
                break;
            case "log":
                if (dentro.equals("1"))
                    devolver = "0";
                else if (dentro.equals("10"))
                    devolver = "1";
                break;
            case "sin":
                if (dentro.equals("0") || dentro.equals("pi") || dentro.equals("-pi"))
                    devolver = "0";
                else if (dentro.equals("pi/2"))
                    devolver = "1";
                else if (dentro.equals("-pi/2"))
                    devolver = "-1";
                else if (dentro.indexOf("asin") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            case "cos":
                if (dentro.equals("0"))
                    devolver = "1";
                else if (dentro.equals("pi") || dentro.equals("-pi"))
                    devolver = "-1";
                else if (dentro.equals("pi/2") || dentro.equals("-pi/2"))
                    devolver = "0";
                else if (dentro.indexOf("acos") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            case "tan":
                if (dentro.equals("0"))
                    devolver = "0";
                else if (dentro.indexOf("atan") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            case "asin":
                if (dentro.indexOf("sin") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            case "acos":
                if (dentro.indexOf("cos") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            case "atan":
                if (dentro.indexOf("tan") == 0) {
                    s1 = SepararEnFuncion(dentro);
                    devolver = QuitarSignoMAS(SimplificarYOperar(s1.get(1)));
                }
                break;
            // sqrt of a perfect-square integer literal gives its root, so "9" gives "3", while "8"
            // or a negative number stays under sqrt. For one term, optionally signed, written as
            // u^n with an even integer n, the exponent is halved: "x^4" gives "(x)^2", and "x^2"
            // gives "x".
            case "sqrt":
                if (EsNumeroEntero(dentro)) {
                    n = Integer.parseInt(dentro);
                    if (n >= 0 && Math.sqrt(n) == (int) Math.sqrt(n)) {
                        devolver = Integer.toString((int) Math.sqrt(n));
                        // The break leaves the switch once a root is found; every other sqrt path
                        // falls through into default, which also just breaks.
                        break;
                    }
                } else {
                    // Con más de dos sumandos no intento simplificar
                    if (SepararEnSumandos(dentro).size() <= 2) {
                        s1 = SepararEnElevado(dentro);
                        if (s1.size() != 1) {

                            if (EsNumeroEntero(s1.get(1))) {
                                n = Integer.parseInt(s1.get(1));
                                if (n % 2 == 0) {
                                    n = n / 2; // Divido el exponente entre dos
                                    if (n == 1)
                                        devolver = s1.get(0);
                                    else
                                        devolver = "(" + s1.get(0) + ")^" + n;
                                }
                            }
                        }
                    }
                }
            default:
                break;
        }

        // Any case without a value, including functions this switch does not list, keeps the call
        // and simplifies its argument; the leading '+' that SimplificarYOperar's result can carry
        // is removed so it does not appear inside the call.
        if (devolver == null) { // No se puede simplificar
            // Quito el signo más para evitar fallos
            s = QuitarSignoMAS(SimplificarYOperar(dentro));
            devolver = funcion + "(" + s + ")";
        }
        // A negative value is grouped, as it replaces a factor or the base of a power: cos(pi)^2
        // is (-1)^2 and 2*cos(pi) is 2*(-1).
        if (devolver.indexOf("-") == 0)
            devolver = "(" + devolver + ")";
        return devolver;
    }

    // SIMPLIFICAR Y OPERAR////////////////////////////////////////////
    public String SimplificarYOperar(String ec) {
        // Simplifies text in one pass over terms and factors, then repeats on the result until
        // parentheses removal no longer changes it, and only then merges like terms. The input is
        // normalised first: ColocarEcuacion puts divisors last, an empty result becomes "+0", a
        // leading sign is ensured, and digit-x products get '*'. After that, SepararEnSumandos
        // puts a sign element before every term, so the sign of the term at k is always at k - 1.
        // Example: "+2*3*x" becomes "+6*x". A lone "+" or "-" result marks a term emptied by a
        // zero divisor.
        String ec2 = "";
        String s = ColocarEcuacion(ec);
        if (s.equals(""))
            s = "+0";
        s = AnadirSignoMAS(s);
        s = AnadirAsteriscosCoeficientesPolinomio(s);
        Log.d("Empezamos a  SimplificarYOperar", "_" + s);
        List<String> sumandos;
        sumandos = SepararEnSumandos(s);
        for (int k = 0; k < sumandos.size(); k++) {
            Log.d("Sumando SimplificarYOperar", "_" + sumandos.get(k));
            if (!sumandos.get(k).equals("+") && !sumandos.get(k).equals("-")) {
                List<String> productos;
                // Separo los productos totales y no en cociente
                productos = SepararEnProductosTotales(sumandos.get(k));

                for (int t = 0; t < productos.size(); t++) {
                    Log.d(productos.get(t), "PRODUCTOS");
                    // A literal zero factor makes the term "0", and the list is re-split from it,
                    // so the loop continues over ["0"] and ends.
                    if (productos.get(t).equals("0")) {
                        sumandos.set(k, "0");
                        productos = SepararEnProductosTotales(sumandos.get(k));
                    } else if (!productos.get(t).equals("*") && !productos.get(t).equals("/")) {
                        // Dentro de las funciones si alguna es directamente un valor lo calculo
                        productos.set(t, SimplificarDentroFuncion(productos.get(t)));

                        // nb1 and ne1 hold the left factor's integer base and exponent, and numb1
                        // and nume1 say whether those are integers; nb2, ne2, numb2 and nume2 do
                        // the same for each later factor. modif records that a base or exponent
                        // was rewritten, so the factor's text must be rebuilt.
                        int nb1 = 0;
                        int ne1 = 0;
                        int nb2 = 0;
                        int ne2 = 0;
                        boolean numb1 = false, nume1 = false;
                        String b1;
                        String e1;

                        boolean modif = false;

                        // Separo en base y exponente porque pueden ser distintos tipos de expresiones
                        List<String> elevados;
                        elevados = SepararEnElevado(productos.get(t));

                        // Sin exponente tomo el exponente como 1
                        if (elevados.size() == 2) {
                            b1 = elevados.get(0);
                            Log.d(b1, "ESTA ES LA BASE");
                            e1 = elevados.get(1);
                            if (EsNumeroEntero(b1)) {
                                numb1 = true;
                                nb1 = (int) CalcularValor("1", b1);

                                // An integer base takes the term's sign: in "-2*3", nb1 is -2, so
                                // the product computed later already carries the sign and rewrites
                                // the sign element.
                                if (sumandos.get(k - 1).equals("-"))
                                    nb1 = -nb1;

                            } else if (b1.indexOf("(") == 0 && b1.lastIndexOf(")") == b1.length() - 1) {
                                // A parenthesised base is simplified inside and stored without its
                                // parentheses, so two copies of the same group compare equal when
                                // bases are matched below.
                                b1 = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(b1.substring(1, b1.length() - 1))));
                                modif = true;
                            }

                            Log.d(b1, "ESTA ES LA BASE ahoraaaaaaaaaa!!");
                            Log.d(e1, "ESTE  ES EL EXPONENTE1");

                            // An integer exponent is kept as ne1; a parenthesised one is
                            // simplified with its outer pair still in the text passed; one without
                            // parentheses that contains '^' is a tower, handled by
                            // CalcularExponente.
                            if (EsNumeroEntero(e1)) {
                                ne1 = (int) CalcularValor("1", e1);
                                nume1 = true;
                            } else if (e1.indexOf("(") == 0 && e1.lastIndexOf(")") == e1.length() - 1) {
                                e1 = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(e1)));
                                modif = true;
                            } else if (e1.indexOf("^") != -1) {
                                // Only an exponent written without parentheses is a tower to collapse.
                                String e11 = CalcularExponente(e1);
                                if (!e1.equals(e11)) {
                                    e1 = e11;
                                    modif = true;
                                }
                            }
                            Log.d(e1, "ESTE  ES EL EXPONENTE ahoraaaaaaaaaaaaaaaaaa!!");

                            // Factor único: a whole base to a whole exponent that is not negative,
                            // as 2^(-1) is not whole
                            if (EsNumeroEntero(b1) && EsNumeroEntero(e1) && e1.indexOf("-") == -1) {
                                // From the simplified base and exponent: the factor's own text can
                                // fall just below a whole value as a double, as 2^sin(-pi) does.
                                nb1 = (int) CalcularValor("1", "(" + b1 + ")^(" + e1 + ")");
                                // A negative value, as (-2)^3 = -8, moves its sign to the sign
                                // element, and nb1 keeps the magnitude.
                                if (nb1 < 0) {
                                    if (sumandos.get(k - 1).equals("+"))
                                        sumandos.set(k - 1, "-");
                                    else
                                        sumandos.set(k - 1, "+");
                                    nb1 = -nb1;
                                }

                                b1 = Integer.toString(nb1);
                                e1 = "1";
                                ne1 = 1;
                                nume1 = true;
                                // The factor becomes a plain integer with exponent 1, so the
                                // integer product rule below can use it.
                                productos.set(t, b1);
                                // The term's sign is folded into nb1 again, as for a plain integer.
                                if (sumandos.get(k - 1).equals("-"))
                                    nb1 = -nb1;
                            }

                            else if (modif)
                                productos.set(t, "(" + b1 + ")^(" + e1 + ")");
                        } else {
                            // No '^': the factor is its own base, with exponent 1.
                            b1 = productos.get(t);
                            e1 = "1";
                            if (EsNumeroEntero(b1)) {
                                numb1 = true;
                                nb1 = (int) CalcularValor("1", b1);
                                if (sumandos.get(k - 1).equals("-"))
                                    nb1 = -nb1;
                            } else if (b1.indexOf("(") == 0 && b1.lastIndexOf(")") == b1.length() - 1) {
                                b1 = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(b1.substring(1, b1.length() - 1))));
                                modif = true;
                            }
                            ne1 = 1;
                            nume1 = true;
                            // A simplified group is put back in parentheses, because it may hold
                            // several terms.
                            if (modif)
                                productos.set(t, "(" + b1 + ")");
                        }

                        Log.d("BASE Y EXPONENTE", "_" + b1 + ":" + e1);

                        // i runs over every later element. Operators are skipped by the test
                        // below, and i is stepped back whenever a pair is removed, so the next
                        // factor is not skipped.
                        for (int i = t + 2; i < productos.size(); i++) {
                            boolean numb2 = false, nume2 = false;
                            modif = false;
                            if (!productos.get(i).equals("*") && !productos.get(i).equals("/")) {
                                // Separo en base y exponente porque pueden ser distintos tipos de expresiones

                                List<String> elevados2;
                                elevados2 = SepararEnElevado(productos.get(i));
                                String b2;
                                String e2;

                                if (elevados2.size() == 2) {
                                    Log.d("entro por base exponente", "_" + productos.get(i));
                                    b2 = elevados2.get(0);
                                    e2 = elevados2.get(1);
                                    if (EsNumeroEntero(b2)) {
                                        numb2 = true;
                                        // Unlike nb1, nb2 never takes the term's sign, which nb1
                                        // already carries, so their product has the sign once.
                                        nb2 = (int) CalcularValor("1", b2);
                                        Log.d("ENTERO", "_" + nb2);
                                    } else if (b2.indexOf("(") == 0 && b2.lastIndexOf(")") == b2.length() - 1) {
                                        b2 = QuitarSignoMAS(
                                                SimplificarYOperar(AnadirSignoMAS(b2.substring(1, b2.length() - 1))));
                                        modif = true;
                                    }

                                    if (EsNumeroEntero(e2)) {
                                        ne2 = (int) CalcularValor("1", e2);
                                        nume2 = true;
                                    } else if (e2.indexOf("(") == 0 && e2.lastIndexOf(")") == e2.length() - 1) {
                                        e2 = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(e2)));

                                        modif = true;
                                    } else if (e2.indexOf("^") != -1) {
                                        String e22 = CalcularExponente(e2);
                                        if (!e2.equals(e22)) {
                                            e2 = e22;
                                            modif = true;
                                        }
                                    }

                                    if (EsNumeroEntero(b2) && EsNumeroEntero(e2) && e2.indexOf("-") == -1) {
                                        // Here the value is computed from the factor's text as
                                        // written.
                                        nb2 = (int) CalcularValor("1", productos.get(i));
                                        // As for nb1, a negative value moves its sign to the
                                        // term's sign element.
                                        if (nb2 < 0) {
                                            if (sumandos.get(k - 1).equals("+"))
                                                sumandos.set(k - 1, "-");
                                            else
                                                sumandos.set(k - 1, "+");
                                            nb2 = -nb2;
                                        }

                                        b2 = Integer.toString(nb2);
                                        e2 = "1";
                                        ne2 = 1;
                                        nume2 = true;
                                        productos.set(i, b2);
                                    } else if (modif)
                                        productos.set(i, "(" + b2 + ")^(" + e2 + ")");
                                } else {
                                    Log.d("NO entro por base exponente", "_" + productos.get(i));
                                    b2 = productos.get(i);
                                    e2 = "1";
                                    if (EsNumeroEntero(b2)) {
                                        numb2 = true;
                                        nb2 = (int) CalcularValor("1", b2);
                                        Log.d("ENTERO 2", "_" + nb2);
                                    } else if (b2.indexOf("(") == 0 && b2.lastIndexOf(")") == b2.length() - 1) {
                                        b2 = QuitarSignoMAS(
                                                SimplificarYOperar(AnadirSignoMAS(b2.substring(1, b2.length() - 1))));
                                        modif = true;
                                    }
                                    ne2 = 1;
                                    nume2 = true;
                                    if (modif)
                                        productos.set(i, "(" + b2 + ")");
                                }

                                Log.d("BASE Y EXPONENTE2", "_" + b2 + ":" + e2);
                                Log.d("BASE1/2 Y EXPONENTE1/2", "_" + b1 + ":" + e1 + "   " + b2 + ":" + e2);
                                // Any zero factor empties the whole term. Its sign element becomes '+',
                                // so that a '-' does not pass to the next term. A term that is the
                                // whole text stays "0" unless the zero is a divisor, so that only a
                                // zero denominator leaves a lone sign.
                                if (b1.equals("+0") || b1.equals("-0") || b2.equals("+0") || b2.equals("-0")
                                        || b1.equals("0") || b2.equals("0")) {
                                    sumandos.set(k, "0");
                                    sumandos.set(k - 1, "+");
                                    // Trace of "+1/0": the factor 0 follows '/', so the list is
                                    // emptied, the term is rebuilt as "", and the whole result is
                                    // the lone "+".
                                    if (sumandos.size() > 2 || (productos.get(i - 1).equals("/")
                                            && QuitarSignoMAS(QuitarSignoMENOS(b2)).equals("0")))
                                        productos.removeAll(productos);
                                    else
                                        productos = SepararEnProductosTotales("0");

                                } else if (e1.equals("1") && e2.equals("1") && numb1 && numb2) {
                                    // Opero dentro
                                    String denoString = "1";
                                    // Two plain integers: '*' multiplies them, and '/' reduces the
                                    // fraction with SimplificarResultado, so "6/4" leaves 3 over 2
                                    // and "6/3" leaves 2. A denominator of 1 removes the divisor
                                    // and its operator. The sign of the result replaces the term's
                                    // sign element, and the factor keeps the magnitude.
                                    int deno = 1;

                                    if (productos.get(i - 1).equals("*")) {
                                        b1 = Integer.toString(nb1 * nb2);
                                        nb1 = nb1 * nb2;
                                    } else {
                                        b1 = SimplificarResultado(nb1, nb2);
                                        int ind = b1.indexOf("/");
                                        if (ind == -1)
                                            denoString = "1";
                                        else {
                                            denoString = b1.substring(ind + 1);
                                            b1 = b1.substring(0, ind);
                                            nb1 = Integer.parseInt(b1);
                                            deno = Integer.parseInt(denoString);
                                        }
                                    }
                                    if (deno == 1) {
                                        productos.remove(i);
                                        productos.remove(i - 1);
                                        // Stepping back keeps i on the element that followed the
                                        // removed pair.
                                        i = i - 1;
                                    } else
                                        productos.set(i, denoString);

                                    if (b1.equals("0")) {
                                        sumandos.set(k, "0");
                                        productos.removeAll(productos);
                                    } else {
                                        if (b1.indexOf("-") == -1) {
                                            sumandos.set(k - 1, "+");
                                            productos.set(t, b1);
                                        } else {
                                            sumandos.set(k - 1, "-");
                                            productos.set(t, b1.substring(1));
                                        }
                                    }
                                    Log.d("PRODUCTO CALCULADO", "_" + productos.get(t));
                                    // When only one factor is left, it becomes the whole term
                                    // text; otherwise the term is rebuilt from the list after the
                                    // loop.
                                    if (productos.size() == 1)
                                        sumandos.set(k, productos.get(t));
                                }
                                // COJO LAS BASES DE LA FUNCIÓN Y VEO QUE SEAN IGUALES
                                else if (b1.equals(b2)) {
                                    // Same base, compared as simplified text: exponents add for
                                    // '*' and subtract for '/'. "x*x^2" gives x^3; "x*x*x" also
                                    // gives x^3, because b1 stays x while ne1 grows; "x^2/x^2"
                                    // gives exponent 0 and the factor 1.
                                    String base;
                                    if (nume1 && nume2) {
                                        if (productos.get(i - 1).equals("*")) {
                                            ne1 = ne1 + ne2;
                                        } else {
                                            ne1 = ne1 - ne2;
                                        }

                                        // Quito el signo - de la base solo si el exponente es par,
                                        // si es impar el signo se tiene que mantener
                                        if (b1.indexOf("-") == 0 && ne1 % 2 == 0)
                                            b1 = b1.substring(1);

                                        if (ne1 == 0) {
                                            b1 = "1";
                                            base = b1;
                                        } else if (ne1 == 1)
                                            base = b1;
                                        else {
                                            if (ne1 > 0)
                                                base = QuitarParentesisInnecesarios("(" + b1 + ")^" + ne1, null);
                                            else
                                                base = QuitarParentesisInnecesarios("(" + b1 + ")^(" + ne1 + ")", null);
                                        }
                                    } else {
                                        // With an exponent that is not an integer, the combined
                                        // exponent is built as text and simplified, so "x^(x)*x^2"
                                        // gives x^(x+2).
                                        if (productos.get(i - 1).equals("*")) {
                                            e1 = SimplificarYOperar(e1 + "+" + e2);
                                        } else {
                                            e1 = SimplificarYOperar(e1 + "-(" + e2 + ")");
                                        }
                                        // Without its sign, so that "+1" and "-0" are seen below.
                                        e1 = QuitarSignoMENOS(QuitarSignoMAS(e1));

                                        if (e1.equals("0")) {
                                            b1 = "1";
                                            base = b1;
                                        } else if (e1.equals("1")) {
                                            base = b1;
                                        } else {

                                            base = QuitarParentesisInnecesarios("(" + b1 + ")^(" + e1 + ")", null);
                                        }
                                    }

                                    Log.d("PRODUCTO CALCULADO BASES", "_" + b1);
                                    // The merged factor replaces the left one, and the right
                                    // factor and its operator are removed.
                                    productos.remove(i);
                                    productos.remove(i - 1);
                                    productos.set(t, base);
                                    i = i - 1;
                                    if (productos.size() == 1)
                                        sumandos.set(k, productos.get(t));
                                }
                            }
                        }
                    }
                }

                // Si tengo un número mayor de dos es un cociente, para operar con ellos debo
                // simplificar
                if (productos.size() > 2) {
                    // More than two pieces: the factors before the first '/' form the numerator
                    // and those after it form the denominator, each sorted by OrdenarFuncion. A
                    // parenthesised divisor is opened and its factors are used; ColocarEcuacion
                    // placed all divisors last and grouped several into one pair, so that divisor
                    // is the last element.
                    List<String> num = new ArrayList<String>();
                    List<String> den = new ArrayList<String>();
                    List<String> divis;
                    String par;
                    int i = 0;
                    boolean ponerp = false;
                    for (i = 0; i < productos.size(); i++) {
                        if (!productos.get(i).equals("/"))
                            num.add(productos.get(i));
                        else {
                            par = productos.get(i + 1);
                            if (par.indexOf("(") == 0 && par.lastIndexOf(")") == par.length() - 1) {
                                par = par.substring(1, par.length() - 1);
                                divis = SepararEnProductosTotales(par);
                                for (int j = 0; j < divis.size(); j++)
                                    den.add(divis.get(j));
                                ponerp = true;
                            } else {
                                for (int j = i + 1; j < productos.size(); j++)
                                    den.add(productos.get(j));
                            }
                            i = productos.size();
                        }
                    }
                    Log.d(num + "  " + den, "NUMERADOR/DEN");

                    // SIMPLIFICAR NUMERADOR Y DENOMINADOR////////////////////////////////////
                    if (den.size() != 0) {
                        // den.toString() renders the list as "[a, b]". Its brackets are not
                        // parentheses, so a top-level '+' or '-' in any denominator factor, as in
                        // "[x+1]", splits it, and the term is then left in its written order
                        // instead of being sorted.
                        if (SepararEnSumandos(den.toString()).size() < 2) {

                            // Fuera del paréntesis los signos y lo demás
                            if (ponerp)
                                sumandos.set(k, OrdenarFuncion(num) + "/(" + OrdenarFuncion(den) + ")");
                            else
                                sumandos.set(k, OrdenarFuncion(num) + "/" + OrdenarFuncion(den));
                        } else {
                            sumandos.set(k, "");
                            for (i = 0; i < productos.size(); i++) {
                                sumandos.set(k, sumandos.get(k) + productos.get(i));
                            }
                        }
                    } else {
                        // No divisor: only the factors are sorted.
                        sumandos.set(k, OrdenarFuncion(num));
                    }
                } else {
                    // A single factor, or none for an emptied term, is copied back unchanged.
                    sumandos.set(k, "");
                    for (int i = 0; i < productos.size(); i++) {
                        sumandos.set(k, sumandos.get(k) + productos.get(i));
                    }
                }
                Log.d("que sale", "__" + sumandos.get(k));
                // Each term is emitted after its own sign element.
                ec2 = ec2 + sumandos.get(k - 1) + sumandos.get(k);
            }
        }

        // A product or power that moved a sign can leave pairs such as "+-"; each pair becomes one
        // sign.
        ec2 = ec2.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");

        // Si solo queda un signo no hay nada que simplificar
        if (ec2.equals("+") || ec2.equals("-")) {
        } else {
            ec2 = QuitarParentesisInnecesarios(ec2, null);

            // Si ya no cambia agrupo los sumandos semejantes, si no vuelvo a simplificar
            if (!ec2.equals(s)) {
                Log.d("ec: " + s + "  ec2: " + ec2, "ec/ec2");
                ec2 = SimplificarYOperar(ec2);
                if (ec2 == "")
                    ec2 = "+0";
            } else {
                // Like-term merging: each term in turn is taken as the pivot and split into an
                // integer coefficient coef that carries its sign, resto (the factors before any
                // '/') and div (the factors after it). Each later term is split the same way,
                // folded into the pivot when they match, and removed from the list.
                sumandos = SepararEnSumandos(ec2);
                ec2 = "";

                int coef, i;
                String oper, operdesp;
                String resto, cad;
                String div;
                String poner;

                for (int s1 = 0; s1 < sumandos.size(); s1++) {
                    Log.d("Sumando SimplificarYOperar2", "_" + sumandos.get(s1));

                    if (sumandos.get(s1).equals("+") || sumandos.get(s1).equals("-")) {
                    } else {
                        oper = null;
                        resto = "1";
                        div = "1";

                        // Para eliminar X operaciones y poder utilizar Integers
                        // El signo ya lo sacamos cuando empezamos a recorrer
                        List<String> prod = SepararEnProducto(sumandos.get(s1));
                        if (prod.size() > 1)
                            oper = prod.get(1); // * o /
                        // A leading integer is the coefficient. A bare integer term such as "5"
                        // has no element 2, so prod.get(2) throws, and the catch reads the term
                        // again with coefficient ±1 and resto "5"; integer terms are then summed
                        // through resto.
                        try {
                            coef = Integer.parseInt(prod.get(0));
                            if (sumandos.get(s1 - 1).equals("-")) // Miro el signo menos
                                coef = -coef;

                            // Oper ya se que es * o / o null
                            cad = prod.get(2);
                            // The part after the first operator may itself hold a '/', whose right
                            // side becomes div: "3*x/5" gives coef 3, resto "x" and div "5", while
                            // "3/x" gives resto "1" and div "x".
                            prod = SepararEnProductosTotales(cad);
                            if (prod.size() == 1) {
                                if (oper == null || oper.equals("*")) {
                                    oper = "*";
                                    resto = cad;
                                } else
                                    div = cad;
                            } else {
                                resto = "";
                                for (int i1 = 0; i1 < prod.size(); i1++) {
                                    if (prod.get(i1).equals("/")) {
                                        div = "";
                                        for (int j = i1 + 1; j < prod.size(); j++)
                                            div = div + prod.get(j);
                                        i1 = prod.size();
                                    } else {
                                        resto = resto + prod.get(i1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Miro el signo delante de la x
                            if (s1 != 0 && !sumandos.get(s1 - 1).equals("+")) // Miro el signo menos
                                coef = -1;
                            else
                                coef = 1;

                            cad = sumandos.get(s1);

                            prod = SepararEnProductosTotales(cad);
                            if (prod.size() == 1) {
                                if (oper == null || oper.equals("*")) {
                                    oper = "*";
                                    resto = cad;
                                } else
                                    div = cad;
                            } else {
                                // resto is the part before the '/', so it joins the coefficient
                                // with '*' even when the term's first operator is '/'.
                                oper = "*";
                                resto = "";
                                for (i = 0; i < prod.size(); i++) {
                                    if (prod.get(i).equals("/")) {
                                        div = "";
                                        for (int j = i + 1; j < prod.size(); j++)
                                            div = div + prod.get(j);
                                        i = prod.size();
                                    } else {
                                        resto = resto + prod.get(i);
                                    }
                                }
                            }
                        }
                        Log.d("_" + coef, "COEFICIENTE PIVOTE");
                        Log.d("_" + resto, "RESTO PIVOTE");
                        Log.d("_" + div, "COEFICIENTE DIV pivote");

                        // Later terms are compared with the pivot. A merged term and its sign
                        // element are removed, and i is stepped back so that the element moved
                        // into place is examined next.
                        for (i = s1 + 2; i < sumandos.size(); i++) {
                            if (!sumandos.get(i).equals("+") && !sumandos.get(i).equals("-")) {

                                operdesp = null;
                                List<String> prodesp = SepararEnProducto(sumandos.get(i));
                                if (prodesp.size() > 1)
                                    operdesp = prodesp.get(1); // * o /
                                String restodesp = "1";
                                String divdesp = "1", cad2;
                                int coefdesp;

                                // Same parsing as for the pivot; a term such as "4/x" gives
                                // coefdesp 4, divdesp "x" and restodesp "1".
                                try {
                                    coefdesp = Integer.parseInt(prodesp.get(0));
                                    if (sumandos.get(i - 1).equals("-")) // Miro el signo menos
                                        coefdesp = -coefdesp;

                                    cad2 = prodesp.get(2);
                                    prodesp = SepararEnProductosTotales(cad2);
                                    if (prodesp.size() == 1) {
                                        if (operdesp == null || operdesp.equals("*")) {
                                            restodesp = cad2;
                                        } else
                                            divdesp = cad2;
                                    } else {
                                        restodesp = "";
                                        for (int i1 = 0; i1 < prodesp.size(); i1++) {
                                            if (prodesp.get(i1).equals("/")) {
                                                divdesp = "";
                                                for (int j = i1 + 1; j < prodesp.size(); j++)
                                                    divdesp = divdesp + prodesp.get(j);
                                                i1 = prodesp.size();
                                            } else {
                                                restodesp = restodesp + prodesp.get(i1);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Miro el signo delante de la x
                                    if (i != 0 && !sumandos.get(i - 1).equals("+")) // Miro el signo menos
                                        coefdesp = -1;
                                    else
                                        coefdesp = 1;

                                    cad2 = sumandos.get(i);
                                    prodesp = SepararEnProductosTotales(cad2);

                                    if (prodesp.size() == 1) {
                                        if (operdesp == null || operdesp.equals("*")) {
                                            restodesp = cad2;
                                        } else
                                            divdesp = cad2;
                                    } else {
                                        restodesp = "";
                                        for (int i1 = 0; i1 < prodesp.size(); i1++) {
                                            if (prodesp.get(i1).equals("/")) {
                                                divdesp = "";
                                                for (int j = i1 + 1; j < prodesp.size(); j++)
                                                    divdesp = divdesp + prodesp.get(j);
                                                i1 = prodesp.size();
                                            } else {
                                                restodesp = restodesp + prodesp.get(i1);
                                            }
                                        }
                                    }
                                }
                                Log.d("_" + coefdesp, "COEFICIENTE DESPUES");
                                Log.d("_" + restodesp, "COEFICIENTE RESTO DESPUES");
                                Log.d("_" + divdesp, "COEFICIENTE DIV DESPUES");

                                Log.d(
                                        coef + "*" + resto + "/" + div + "_" + coefdesp + "*" + restodesp + "/"
                                                + divdesp,
                                        "NUMEROSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                                // All four parts are integers, so the terms are numbers, combined
                                // exactly. Example "+1/2+1/3": the pivot gives resto 1 and div 2,
                                // the next term gives resto 1 and div 3, so 1·1·3 + 1·1·2 = 5 over
                                // 2·3 = 6, giving "5/6". resto then becomes 1 and coef keeps the
                                // numerator over div, so a further "+1" gives 5·1 + 1·6 = 11 over
                                // 6.
                                if (EsNumeroEntero(resto) && EsNumeroEntero(restodesp) && EsNumeroEntero(div)
                                        && EsNumeroEntero(divdesp)) {
                                    if (div.equals("1") && divdesp.equals("1")) {
                                        coef = (Integer.parseInt(resto) * coef) + (Integer.parseInt(restodesp) * coefdesp);
                                        poner = Integer.toString(coef);
                                    } else {
                                        coef = (Integer.parseInt(resto) * coef * Integer.parseInt(divdesp))
                                                + (Integer.parseInt(restodesp) * coefdesp * Integer.parseInt(div));
                                        div = Integer.toString(Integer.parseInt(div) * Integer.parseInt(divdesp));
                                        poner = SimplificarResultado(coef, Integer.parseInt(div));
                                    }
                                    resto = "1";
                                    Log.d("_" + poner, "COEFICIENTE FINAL 1");

                                    sumandos.remove(i);
                                    sumandos.remove(i - 1);

                                    // A zero sum leaves "0" and keeps the pivot's sign element.
                                    if (poner.equals("0")) {
                                        sumandos.set(s1, poner);
                                    } else {
                                        if (poner.indexOf("-") == -1) {
                                            sumandos.set(s1 - 1, "+");
                                            sumandos.set(s1, poner);
                                        } else {
                                            sumandos.set(s1 - 1, "-");
                                            sumandos.set(s1, poner.substring(1));
                                        }
                                    }
                                    i = i - 1;
                                } else if (resto.equals(restodesp) && div.equals(divdesp)) {
                                    coef = (coef + coefdesp);
                                    Log.d("_" + coef, "COEFICIENTE FINAL 2");
                                    sumandos.remove(i);
                                    sumandos.remove(i - 1);
                                    if (coef == 0)// 0x
                                    {
                                        sumandos.set(s1, coef + "");
                                    } else {
                                        if (coef > 0) {
                                            sumandos.set(s1 - 1, "+");
                                            sumandos.set(s1, coef + "");
                                            if (oper != null && !resto.equals("1")) {
                                                sumandos.set(s1, sumandos.get(s1) + oper + resto);
                                            } else if (oper != null) {
                                                sumandos.set(s1, sumandos.get(s1));
                                            }
                                        } else if (coef < 0) {
                                            sumandos.set(s1 - 1, "-");
                                            sumandos.set(s1, (-coef) + "");
                                            if (oper != null && !resto.equals("1")) {
                                                sumandos.set(s1, sumandos.get(s1) + oper + resto);
                                            } else if (oper != null) {
                                                sumandos.set(s1, sumandos.get(s1));
                                            }
                                        }

                                        if (!div.equals("1"))
                                            sumandos.set(s1, sumandos.get(s1) + "/" + div);
                                    }
                                    i = i - 1;
                                } else if (resto.equals(restodesp) && EsNumeroEntero(div) && EsNumeroEntero(divdesp)) {
                                    // pi/5+x/21==> 21*pi/105+5*x/105==>(21*pi+5*x)/105
                                    if (sumandos.get(i - 1).equals("-"))
                                        coefdesp = -coefdesp;
                                    // Both divisors are integers here. The combined numerator is
                                    // built as text over their lcm and then simplified again. It
                                    // carries the first term's sign in coef, so the sign element
                                    // becomes '+'.
                                    sumandos.set(s1 - 1, "+");
                                    int div1 = Integer.parseInt(div);
                                    int div2 = Integer.parseInt(divdesp);
                                    long mcm = Calcularmcm(div1, div2);
                                    Log.d("_(" + coef + "*" + resto + "*" + (mcm / div1) + sumandos.get(i - 1)
                                            + coefdesp + "*(" + restodesp + ")*" + (mcm / div2) + ")/" + mcm,
                                            "COEFICIENTE FINAL 6");
                                    sumandos.set(s1, QuitarSignoMAS(SimplificarYOperar(QuitarParentesisInnecesarios(
                                            ("(" + coef + "*" + resto + "*" + (mcm / div1) + sumandos.get(i - 1) + coefdesp
                                                    + "*(" + restodesp + ")*" + (mcm / div2) + ")/" + mcm),
                                            sumandos.get(s1 - 1)))));
                                    sumandos.remove(i);
                                    sumandos.remove(i - 1);
                                    i = i - 1;
                                } else if (div.equals(divdesp) && !div.equals("1")) {
                                    // 2x/3+4*(2*5)/3 ==> (2x+4*(2*5))/3
                                    if (sumandos.get(i - 1).equals("-"))
                                        coefdesp = -coefdesp;

                                    // ((coef*resto) + (coefdesp*restodesp))/div, with the first
                                    // term's sign in coef, so the sign element becomes '+'.
                                    sumandos.set(s1 - 1, "+");

                                    Log.d("_(" + coef + "*" + resto + sumandos.get(i - 1) + coefdesp + "*(" + restodesp
                                            + "))/" + divdesp, "COEFICIENTE FINAL 3");

                                    // The combined text is cleaned with the pivot's new '+' as
                                    // context and simplified recursively, and the pivot takes the
                                    // result.
                                    sumandos.set(s1, QuitarSignoMAS(SimplificarYOperar(QuitarParentesisInnecesarios(
                                            ("(" + coef + "*" + resto + sumandos.get(i - 1) + coefdesp + "*("
                                                    + restodesp + "))/" + divdesp),
                                            sumandos.get(s1 - 1)))));
                                    sumandos.remove(i);
                                    sumandos.remove(i - 1);
                                    i = i - 1;
                                }

                                if (sumandos.get(s1 - 1).equals("-") && sumandos.get(s1).indexOf("-") == 0)
                                    sumandos.set(s1, sumandos.get(s1).substring(1));
                            }
                        }

                        // Concateno los sumandos
                        if (s1 > 0)
                            ec2 = ec2 + sumandos.get(s1 - 1);
                        // Only the remaining terms are joined, each after its sign element,
                        // because merged terms were removed from the list.
                        ec2 = ec2 + sumandos.get(s1);
                    }
                }
                // Quito los paréntesis que sean necesarios
                ec2 = QuitarParentesisInnecesarios(ec2, null);
            }
        }

        return ec2;
    }

    // Ordeno los factores de un producto según el tipo de cada uno
    public String OrdenarFuncion(List<String> s) {

        // Puts the factors of a product into a fixed order by kind: integers, other constants,
        // integer bases, other constant bases, integer exponents, other constant exponents, other
        // powers starting with x, plain factors such as x or a group, then calls by name, then the
        // remaining powers. Each factor keeps the operator written before it, with '*' for the
        // first. Example: [x, *, 2] puts "*2" in slot 0 and "*x" in slot 7; joined as "**2*x", the
        // two leading characters are dropped, giving "2*x".
        String cadena = "*";
        String[] p = new String[22];
        boolean ordenar = false;
        if (s.indexOf("/") != -1) {
            ordenar = true;
        }
        for (int j = 0; j < p.length; j++) {
            p[j] = "";
        }
        for (int t = 0; t < s.size(); t++) {
            Log.d("__" + s.get(t), "que llega");
        }
        String oper = "*";
        for (int t = 0; t < s.size(); t++) {
            if (!s.get(t).equals("*") && !s.get(t).equals("/")) {
                // Añado los siguientes formatos:
                List<String> elevados = SepararEnElevado(s.get(t));
                if (elevados.size() == 1) // Tengo una función
                {
                    if (EsNumeroEntero(s.get(t)))
                        p[0] = p[0] + oper + s.get(t); // 0
                    else if (EsNumero(s.get(t)))
                        p[1] = p[1] + oper + s.get(t); // 1
                    else if (s.get(t).indexOf("sqrt") == 0) // sqrt
                        p[8] = p[8] + oper + s.get(t);
                    else if (s.get(t).indexOf("ln") == 0) // ln
                        p[9] = p[9] + oper + s.get(t);
                    else if (s.get(t).indexOf("log") == 0) // Log
                        p[10] = p[10] + oper + s.get(t);
                    else if (s.get(t).indexOf("abs") == 0) // abs
                        p[11] = p[11] + oper + s.get(t);
                    else if (s.get(t).indexOf("sin") == 0) // sin
                        p[12] = p[12] + oper + s.get(t);
                    else if (s.get(t).indexOf("cos") == 0) // cos
                        p[13] = p[13] + oper + s.get(t);
                    else if (s.get(t).indexOf("tan") == 0) // tan
                        p[14] = p[14] + oper + s.get(t);
                    else if (s.get(t).indexOf("asin") == 0) // asin
                        p[15] = p[15] + oper + s.get(t);
                    else if (s.get(t).indexOf("acos") == 0) // acos
                        p[16] = p[16] + oper + s.get(t);
                    else if (s.get(t).indexOf("atan") == 0) // atan
                        p[17] = p[17] + oper + s.get(t);
                    else if (s.get(t).indexOf("sec") == 0) // sec
                        p[18] = p[18] + oper + s.get(t);
                    else if (s.get(t).indexOf("csec") == 0) // csec
                        p[19] = p[19] + oper + s.get(t);
                    else if (s.get(t).indexOf("cot") == 0) // cot
                        p[20] = p[20] + oper + s.get(t);
                    else
                        p[7] = p[7] + oper + s.get(t); // funcion
                } else {
                    if (EsNumeroEntero(elevados.get(0))) // 2^xfff
                        p[2] = p[2] + oper + s.get(t);
                    else if (EsNumero(elevados.get(0))) // 2^pi
                        p[3] = p[3] + oper + s.get(t);
                    else if (EsNumeroEntero(elevados.get(1))) // x^2
                        p[4] = p[4] + oper + s.get(t);
                    else if (EsNumero(elevados.get(1))) // x^pi
                        p[5] = p[5] + oper + s.get(t);
                    else if (s.get(t).indexOf("x") == 0) // x^(x)
                        p[6] = p[6] + oper + s.get(t);
                    else
                        p[21] = p[21] + oper + s.get(t); // 2^(x)
                }
            } else
                oper = s.get(t);
        }

        for (int t = 0; t < p.length; t++)
            cadena = cadena + p[t];
        Log.d(cadena, "CADENAAAAAAAAAAAAAAAAAAAAAAA");
        cadena = cadena.substring(1);
        Log.d(cadena, "CADENAAAAAAAAAAAAAAA ahoraaaaaaaaaaaaaaaaaaaaaaaa");

        // With a '/' among the factors, a divisor may have moved forward with its operator, so
        // ColocarEcuacion puts divisors back at the end; its result still starts with an operator,
        // which substring(1) removes.
        if (ordenar)
            return ColocarEcuacion(cadena).substring(1);
        else
            return cadena.substring(1);

    }

    /**
     * Evaluates a at x = 1, so a should be a constant, and then evaluates f at x equal to that
     * value. Example: ("2", "x^2") gives 4.0. If a does not parse, expresion stays null and
     * value() throws NullPointerException. When f parses, varX is left set to the value of a; when
     * it does not, the result is NaN.
     */
    public double CalcularValor(String a, String f) {
        double valor = 0;
        Expr expresion = null;
        try {
            expresion = parser.parseString(a);
        } catch (SyntaxException e1) {
            e1.printStackTrace();
        }
        varX.setValue(1);
        valor = expresion.value();
        try {
            expresion = parser.parseString(f);

            varX.setValue(valor);
            valor = expresion.value();
        } catch (SyntaxException e) {
            valor = Double.NaN;
        }
        return valor;
    }

    // Calcula el valor de f en a; si no es entero lo deja como expresión simplificada
    public String CalcularValorRectas(String a, String f) {
        // Evaluates like CalcularValor but returns text: an integer value as an integer string,
        // and any other value, or an f that does not parse, as f with a substituted for x and then
        // simplified. Example: a "2" and f "x^2+1" give 5, returned as "5". NaN and infinite
        // values fail the whole-number test and also take the text path, where a zero denominator
        // ends as a lone sign.
        String resultado;
        double valor = 0;
        Expr expresion = null;
        try {
            expresion = parser.parseString(a);
        } catch (SyntaxException e1) {
            e1.printStackTrace();
        }
        varX.setValue(1);
        valor = expresion.value();
        try {
            expresion = parser.parseString(f);

            varX.setValue(valor);
            valor = expresion.value();
            // Before every x is replaced by (a), "exp" is hidden as "eXp" so its x is not
            // replaced, and is restored afterwards; with a "1/2", "x^2" becomes "(1/2)^2".
            if (valor == (int) valor)
                resultado = Integer.toString((int) valor);
            else
                resultado = QuitarSignoMAS(SimplificarYOperar(
                        f.replace("exp", "eXp").replace("x", "(" + a + ")").replace("X", "x")));
        } catch (SyntaxException e) {
            Log.d(f.replace("exp", "eXp").replace("x", "(" + a + ")").replace("X", "x"), "VSUSTITUIRFUNCION");
            resultado = QuitarSignoMAS(
                    SimplificarYOperar(f.replace("exp", "eXp").replace("x", "(" + a + ")").replace("X", "x")));
        }

        return resultado;
    }

    /**
     * Runs the derivative pipeline on ec in parser notation: simplify, differentiate, remove
     * parentheses, simplify again and present. A lone sign after the first simplification means a
     * zero denominator and returns the denominadornulo message. With proceso, the return value is
     * the step text instead: the simplified function when it differs from ec, then the derivative,
     * with the intermediate form shown when its presentation differs from the final one.
     */
    public String FuncionDerivada(String ec, boolean proceso) {
        String cadena = "";
        String simplificar;
        String derivar;
        String quitar;
        String simplificar2;
        String resultado;

        simplificar = SimplificarYOperar(ec);

        if (simplificar == "")
            simplificar = "+0";
        else if (simplificar.equals("+") || simplificar.equals("-")) {
            resultado = context.getString(R.string.denominadornulo);
            return resultado;
        }

        // Derivo
        derivar = Derivar(simplificar);

        // SIMPLIFICO/OPERO/////////////////////////////////////////////////////
        Log.d(derivar, "quitar derivar");
        // Derivar's output is unsimplified and wraps most parts in parentheses; those are removed
        // first so the simplifier sees flatter terms.
        quitar = QuitarParentesisInnecesarios(derivar, null);
        Log.d(quitar, "quitar");
        if (quitar == "")
            quitar = "+0";
        // The cleaned derivative is simplified to a fixed point, as SimplificarYOperar repeats
        // until its text stops changing.
        simplificar2 = SimplificarYOperar(quitar);
        Log.d(simplificar2, "quitar simplificar");
        if (simplificar2 == "")
            simplificar2 = "+0";

        resultado = PresentacionFinal(simplificar2);

        if (proceso) {
            if (!ec.equals(simplificar))
                cadena = cadena + context.getString(R.string.derivar1) + " " + Presentacion(ec) + " = "
                        + Presentacion(simplificar) + "\n\n";
            if (Presentacion(quitar).equals(resultado)) // La presentación puede ser diferente a la final
                cadena = cadena + context.getString(R.string.derivar2) + " " + resultado+ "\n\n";
            else
                cadena = cadena + context.getString(R.string.derivar2) + " " + Presentacion(quitar) + " = "
                        + resultado ;

            resultado = cadena;
        }
        return resultado;
    }

    /**
     * Inserts '*' for implicit products in typed display notation, where π, e, √ and function
     * names appear. The rules are: a digit before x, '(', π, e, √ or a function initial (a, l, s,
     * c, t); π, e or ')' before a digit, π, e, '(', x, √ or an initial; and x before '(', √, an
     * initial or e^. Examples: "2x" gives "2*x", "3sin(x)" gives "3*sin(x)", and "(x+1)(x-1)"
     * gives "(x+1)*(x-1)". The loop stops one short of the end so the next character exists.
     */
    private String AnadirAsteriscos(String ec) {
        StringBuilder retorno;
        char[] cadena;

        cadena = ec.toCharArray();
        retorno = new StringBuilder();
        int j = 0;
        for (int i = 0; i < ec.length() - 1; i++) {
            // Añado los asteriscos para operar el producto
            if (cadena[i] == '0' || cadena[i] == '1' || cadena[i] == '2' || cadena[i] == '3' || cadena[i] == '4'
                    || cadena[i] == '5' || cadena[i] == '6' || cadena[i] == '7' || cadena[i] == '8'
                    || cadena[i] == '9') {
                if (cadena[i + 1] == 'x' || cadena[i + 1] == '(' || cadena[i + 1] == 'π' || cadena[i + 1] == 'e'
                        || cadena[i + 1] == '√' || cadena[i + 1] == 'a' || cadena[i + 1] == 'l'
                        || cadena[i + 1] == 's' || cadena[i + 1] == 'c' || cadena[i + 1] == 't') {
                    retorno.append(ec.substring(j, i + 1) + "*");
                    j = i + 1;
                }
            } else if (cadena[i] == 's' && cadena[i + 1] == 'e') {
                i = i + 2;
            } else if (cadena[i] == 'π' || cadena[i] == 'e' || cadena[i] == ')') {
                // π,e,)
                if (cadena[i + 1] == '0' || cadena[i + 1] == '1' || cadena[i + 1] == '2' || cadena[i + 1] == '3'
                        || cadena[i + 1] == '4' || cadena[i + 1] == '5' || cadena[i + 1] == '6' || cadena[i + 1] == '7'
                        || cadena[i + 1] == '8' || cadena[i + 1] == '9' || cadena[i + 1] == 'e'
                        || cadena[i + 1] == 'π' || cadena[i + 1] == '(' || cadena[i + 1] == 'x' || cadena[i + 1] == '√'
                        || cadena[i + 1] == 'a' || cadena[i + 1] == 'l' || cadena[i + 1] == 's' || cadena[i + 1] == 'c'
                        || cadena[i + 1] == 't') {
                    retorno.append(ec.substring(j, i + 1) + "*");
                    j = i + 1;
                }
            } else if (cadena[i] == 'x') {
                // Paréntesis, raíces y funciones detrás de la x
                if (cadena[i + 1] == '(' || cadena[i + 1] == '√' || cadena[i + 1] == 'a' || cadena[i + 1] == 'l'
                        || cadena[i + 1] == 's' || cadena[i + 1] == 'c' || cadena[i + 1] == 't') {
                    retorno.append(ec.substring(j, i + 1) + "*");
                    j = i + 1;
                } else if (cadena[i + 1] == 'e' && i < ec.length() - 2) {
                    // e^ detrás de la x
                    if (cadena[i + 2] == '^') {
                        retorno.append(ec.substring(j, i + 1) + "*");
                        j = i + 1;
                    }
                }
            }
        }
        retorno.append(ec.substring(j));
        return retorno.toString();
    }


    /**
     * Turns typed notation into parser notation. π becomes pi, "√(" becomes "sqrt(", and e^u
     * becomes exp(u), with u running to the next top-level + - * / or to a ')' that closes an
     * enclosing group. A lone e becomes exp(1), and a √ without parentheses takes the text up
     * to the next operator. Examples: "e^2*x" gives "exp(2)*x", and "√x+1" gives "sqrt(x)+1".
     */
    private String Notacion(String ec) {
        // A doubled minus is read as '+' before anything else.
        ec = ec.replace("--", "+");
        ec = ec.replace("π", "pi");
        ec = ec.replace("√(", "sqrt(");
        char[] cadena;
        StringBuilder retorno;

        cadena = ec.toCharArray();
        retorno = new StringBuilder();
        int j = 0;
        for (int i = 0; i < ec.length(); i++) {
            // The 'e' in sec and csec is skipped, as in AnadirAsteriscos.
            if (cadena[i] == 's' && cadena[i + 1] == 'e') {
                i = i + 2;
            } else if (cadena[i] == 'e') {
                // An e not followed by '^' becomes exp(1) at once; an e^ opens "exp(", and the
                // scan below finds where the exponent ends.
                if (ec.length() == i + 1 || (ec.length() > i && cadena[i + 1] != '^')) {
                    // e sola es exp(1)
                    retorno.append(ec.substring(j, i + 1) + "xp(1)");
                    j = i + 1;
                } else {
                    retorno.append(ec.substring(j, i + 1) + "xp(");
                    i = i + 2; // Salto el ^
                    j = i;
                    int parentesis = 0;
                    // Miro hasta dónde llega el exponente
                    boolean salir = false;
                    while (!salir && i < ec.length()) {
                        // At depth 0 the exponent stops at + - * / or at a ')' that belongs to an
                        // enclosing group. That character is not consumed, so "(e^x)" becomes
                        // "(exp(x))".
                        if (parentesis == 0 && (cadena[i] == '+' || cadena[i] == '-' || cadena[i] == '*' || cadena[i] == '/' || cadena[i] == ')'))
                            salir = true;
                        else {
                            if (cadena[i] == '(')
                                parentesis = parentesis + 1;
                            else if (cadena[i] == ')')
                                parentesis = parentesis - 1;
                            i = i + 1;
                        }
                    }
                    if (ec.length() != i) {
                        retorno.append(ec.substring(j, i) + ")");
                        j = i;
                    } else {
                        retorno.append(ec.substring(j) + ")");
                        j = ec.length();
                    }
                }
            }
        }
        // Characters inside an e^ exponent were copied without being scanned, so an e there is
        // still bare. Hiding "exp" as '@' and the "se" of sec and csec as "sE" lets every
        // remaining e become exp(1), so "e^e" gives "exp(exp(1))".
        String s = retorno.append(ec.substring(j)).toString();
        s = s.replace("exp", "@");
        s = s.replace("se", "sE"); // No quito el seno
        s = s.replace("e", "exp(1)");
        s = s.replace("sE", "se"); // No quito el seno
        s = s.replace("@", "exp");

        // Paso las raíces sin paréntesis a sqrt(...)
        cadena = s.toCharArray();
        retorno = new StringBuilder();
        int cont = 0;
        int pos = 0;
        j = 0;
        // Second pass: a √ written without '(' becomes sqrt(...). cont is 1 right after the √, and
        // each '(' raises it. The operand ends at a + - * / at depth 1, at the end of the text, or
        // at a ')'. A ')' at depth 1 closes an enclosing group, so "(√x)" gives "(sqrt(x))". A
        // deeper ')' closes a function call after the √, so "√sin(x)" gives "sqrt(sin(x))", with
        // that ')' copied after the new one.
        for (int i = 0; i < s.length(); i++) {
            if (cadena[i] == '√' && cont == 0) {
                pos = i;
                cont = 1;
            } else if (cont > 0 && cadena[i] == '(') {
                cont = cont + 1;
            } else if (cont > 0 && cadena[i] == ')') {
                // Si tengo un ) y llevo un contador arrancado
                if (cont == 1) {
                    // Lo escribo entero
                    retorno.append(
                            s.substring(j, pos) + "sqrt(" + s.substring(pos + 1, i) + ")");
                    cont = 0;
                    j = i;
                }
                // Miro si hay una función detrás de la raíz
                else if (i < s.length() && (cadena[pos + 1] == 'l' || cadena[pos + 1] == 'e'
                        || cadena[pos + 1] == 'a' || cadena[pos + 1] == 's' || cadena[pos + 1] == 'c'
                        || cadena[pos + 1] == 't')) {
                    // Escribo el resto
                    retorno.append(
                            s.substring(j, pos) + "sqrt(" + s.substring(pos + 1, i) + ")");
                    cont = 0;
                    j = i;
                } else
                    cont = cont - 1;
            } else if ((cadena[i] == '+' || cadena[i] == '-' || cadena[i] == '*' || cadena[i] == '/') && cont == 1) {
                // Tengo un +,- o * y el contador está en 1
                retorno.append(s.substring(j, pos) + "sqrt(" + s.substring(pos + 1, i) + ")");
                cont = 0;
                j = i;
            } else if (i == s.length() - 1 && cont == 1) {

                // Estoy al final de la ecuación y tengo un contador
                retorno.append(
                        s.substring(j, pos) + "sqrt(" + s.substring(pos + 1, i + 1) + ")");
                cont = 0;
                j = i + 1;
            }
        }

        // Copies whatever follows the last rewritten root.
        if (j <= s.length())
            retorno.append(s.substring(j));
        return retorno.toString();
    }

    /**
     * Builds the tangent-line text at x = a for ec in parser notation and der in display form:
     * f(a), f'(x), f'(a), then y = m·x - m·a + f(a) written literally, followed by a reduced line
     * when that differs. f(a) and f'(a) are each checked numerically for NaN or infinity and as
     * text for the lone sign that marks a zero denominator; either failure ends the text with its
     * message.
     */
    public String Tangente(String a, String ec, String der) {

        String cadena = context.getString(R.string.tangente1);
        double v1, v2;
        String vdera, va;
        String vdera2, va2;
        String num, ec2, rec;
        Log.d(der, "DERIVADA");

        String s1, s2;

        // v1 serves only the existence check; the value shown comes from CalcularValorRectas as
        // exact text.
        v1 = CalcularValor(a, QuitarSignoMAS(ec));
        va = CalcularValorRectas(a, ec);

        Log.d(va, "VA");
        cadena = cadena + "f(a) = f(" + a + ") ";
        // CalcularValorRectas gives a lone sign for a zero denominator, as FuncionDerivada reads
        // it: sin(pi) is about 1.2e-16 as a double, so 1/sin(x) at pi passes the numeric check.
        if (Double.isNaN(v1) || Double.isInfinite(v1) || va.equals("+") || va.equals("-")) {
            cadena = cadena + context.getString(R.string.noexiste) + context.getString(R.string.tangente1error);
        } else {

            cadena = cadena + "= " + Presentacion(AnadirSignoMAS(va));
            cadena = cadena + "\n\tf'(x) = " + der;
            // der is display text: AnadirAsteriscos adds the implicit '*', and Notacion turns π, e
            // and √ back into parser names before evaluation.
            s1 = s2 = Notacion(AnadirAsteriscos(der));

            v2 = CalcularValor(a, QuitarSignoMAS(s2));
            // The text of f'(a) is only built for a value that exists; else it is a lone sign too.
            vdera = Double.isNaN(v2) || Double.isInfinite(v2) ? "+" : CalcularValorRectas(a, s1);
            Log.d(vdera, "VDERA");

            cadena = cadena + "\n\tf'(a) = f'(" + a + ") ";
            if (vdera.equals("+") || vdera.equals("-")) {
                cadena = cadena + context.getString(R.string.noexiste) + context.getString(R.string.tangente2error);
            } else {
                cadena = cadena + "= " + Presentacion(AnadirSignoMAS(vdera));

                cadena = cadena + context.getString(R.string.tangente2);

                // Podría terminar 0x preparo ecuación posible-------------------------------
                cadena = cadena + "y = ";

                String ec1 = "";

                // Genero ecuación posible para compararla con el resultado de calcular la
                // ecuación en una recta

                vdera2 = Presentacion(AnadirSignoMAS(vdera));
                // vdera2 and va2 are the display forms of m and f(a), used both for the literal
                // equation and for the integer test below.
                va2 = Presentacion(va);

                // The slope is grouped before x when it has several terms or a '/', as in
                // "(1/2)x".
                if ((SepararEnSumandos(vdera2).size() > 2) || (vdera2.indexOf("/") != -1)) {
                    ec1 = ec1 + "(" + vdera2 + ")";
                } else
                    ec1 = ec1 + vdera2;

                ec1 = ec1 + "x-";
                // In the -m·a part, m and a are grouped whenever they carry a sign or several
                // terms, so m = -2 at a = 3 is written "-2x-(-2)·3".
                if (SepararEnSumandos(vdera2).size() > 1) {
                    ec1 = ec1 + "(" + vdera2 + ")";
                } else
                    ec1 = ec1 + vdera2;

                ec1 = ec1 + "·";
                if (SepararEnSumandos(a).size() > 1) {
                    ec1 = ec1 + "(" + a + ")";
                } else
                    ec1 = ec1 + a;


                // A '+' goes before f(a) unless f(a) starts with its own '-'.
                if (va2.indexOf("-") != 0)
                    ec1 = ec1 + "+";
                ec1 = ec1 + va2;

                cadena = cadena + ec1;

                ec2 = "";

                // When all values are integers, the intercept is -m·a + f(a). Example: a = 2, f(a)
                // = 4 and m = 4 give n = -4 and "4x-4", shown after "4x-4·2+4". A slope of 0 drops
                // the x term (and an n of 0 then stays, as y = 0), and a slope of 1 or -1 is
                // written as x or -x.
                if (EsNumeroEntero(vdera2) && EsNumeroEntero(a) && EsNumeroEntero(va2)) {
                    if (!vdera2.equals("0")) {
                        if (SepararEnSumandos(vdera2).size() > 2) {
                            ec2 = ec2 + "(" + vdera2 + ")";
                        } else if (vdera2.equals("-1"))
                            ec2 = ec2 + "-";
                        else if (!vdera2.equals("1"))
                            ec2 = ec2 + vdera2;

                        ec2 = ec2 + "x";
                    }

                    int n = (-Integer.parseInt(vdera2)) * Integer.parseInt(a) + Integer.parseInt(va2);
                    if (n != 0 || ec2.equals("")) {
                        if (n > 0)
                            ec2 = ec2 + "+";
                        ec2 = ec2 + n;
                    }
                    // The reduced form is shown only when it differs from the literal one.
                    if (!ec2.equals(ec1)) {
                        cadena = cadena + " ⇒\n\ty = ";
                        cadena = cadena +  PresentacionFinal(AnadirSignoMAS(ec2));
                        // Si son diferentes indico la recta
                    }
                } else {
                    // Paso a función de x
                    num = "-(" + vdera + ")*(" + a + ")" + "+" + va;
                    // Values that are not all integers: the intercept -m·a + f(a) is built as
                    // text, its sign pairs are collapsed, and CalcularValorRectas evaluates it to
                    // an integer or simplified text; a reduced line is added only when that result
                    // differs from num.
                    num = num.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");
                    Log.d(num, "VCALCULAR!!");
                    rec = CalcularValorRectas("1", num);

                    if (!num.equals(rec)) {
                        // Slopes other than 0, 1 and -1 are written through ColocarEcuacion as
                        // m*x, so a slope with a divisor keeps the divisor after the x.
                        if (!vdera2.equals("0")) {
                            if (SepararEnSumandos(vdera2).size() > 2) {
                                ec2 = ec2 + "(" + vdera2 + ")" + "x";
                            } else if (vdera2.equals("-1"))
                                ec2 = ec2 + "-x";
                            else if (vdera2.equals("1"))
                                ec2 = ec2 + "x";
                            else
                                ec2 = ec2 + ColocarEcuacion(vdera + "*x");

                        }

                        if (!rec.equals("0") || ec2.equals("")) {
                            if (rec.indexOf("-") != 0)
                                ec2 = ec2 + "+";

                            ec2 = ec2 + rec;
                        }

                        if (!ec2.equals(ec1)) {
                            cadena = cadena + " ⇒\n\ty = ";
                            cadena = cadena + PresentacionFinal(AnadirSignoMAS(ec2));
                        }
                    }
                }
            }
        }
        return cadena;
    }

    public String Normal(String a, String ec, String der) {
        String cadena = context.getString(R.string.normal1);
        double v1, v2;
        String vdera;
        String vdera2, va2;
        String ec1, ec2;
        String s1, s2;
        String va;
        String num, rec;

        v1 = CalcularValor(a, QuitarSignoMAS(ec));

        va = CalcularValorRectas(a, ec);

        Log.d(va, "VA");
        cadena = cadena + "f(a) = f(" + a + ") ";
        // CalcularValorRectas gives a lone sign for a zero denominator, as FuncionDerivada reads
        // it: sin(pi) is about 1.2e-16 as a double, so 1/sin(x) at pi passes the numeric check.
        if (Double.isNaN(v1) || Double.isInfinite(v1) || va.equals("+") || va.equals("-")) {
            cadena = cadena + context.getString(R.string.noexiste) + context.getString(R.string.normal1error);
        } else {

            cadena = cadena + "= " + Presentacion(AnadirSignoMAS(va));
            cadena = cadena + "\n\tf'(x) = " + der;
            s1 = s2 = Notacion(AnadirAsteriscos(der));

            v2 = CalcularValor(a, QuitarSignoMAS(s2));
            // The text of f'(a) is only built for a value that exists; else it is a lone sign too.
            vdera = Double.isNaN(v2) || Double.isInfinite(v2) ? "+" : CalcularValorRectas(a, s1);
            Log.d(vdera, "VDERA");

            cadena = cadena + "\n\tf'(a) = f'(" + a + ") ";
            if (vdera.equals("+") || vdera.equals("-")) {
                cadena = cadena + context.getString(R.string.noexiste) + context.getString(R.string.normal2error);
            } else {
                cadena = cadena + "= " + Presentacion(AnadirSignoMAS(vdera));

                if (QuitarSignoMENOS(vdera).equals("0"))
                    cadena = cadena + context.getString(R.string.normal3error);
                else {
                    cadena = cadena + context.getString(R.string.normal2);

                    // Podría terminar 0x preparo ecuación posible-------------------------------
                    cadena = cadena + "y = ";

                    ec1 = "";
                    // Genero ecuación posible para compararla con el resultado de calcular la
                    // ecuación en una recta
                    ec1 = ec1 + "-x/";

                    vdera2 = Presentacion(AnadirSignoMAS(vdera));
                    va2 = Presentacion(va);

                    if ((SepararEnSumandos(vdera2).size() > 1) || (SepararEnProducto(vdera2).size() > 1)) {
                        ec1 = ec1 + "(" + vdera2 + ")";
                    } else
                        ec1 = ec1 + vdera2;

                    if (a.indexOf("-") != 0)
                        ec1 = ec1 + "+";
                    ec1 = ec1 + a + "/";

                    if ((SepararEnSumandos(vdera2).size() > 1) || (SepararEnProducto(vdera2).size() > 1)) {
                        ec1 = ec1 + "(" + vdera2 + ")";
                    } else
                        ec1 = ec1 + vdera2;

                    if ((SepararEnSumandos(va2).size() > 1) || (SepararEnProducto(va2).size() > 1)) {
                        ec1 = ec1 + "+" + "(" + va2 + ")";
                    } else {
                        if (va2.indexOf("-") != 0)
                            ec1 = ec1 + "+" + va2;
                        else
                            ec1 = ec1 + va2;
                    }
                    cadena = cadena + ec1;

                    ec2 = "";

                    if (vdera2.equals("1")) {
                        ec2 = ec2 + "-x";
                        if (EsNumeroEntero(a) && EsNumeroEntero(va2)) {
                            int n = Integer.parseInt(a) + Integer.parseInt(va2);
                            if (n != 0) {
                                if (n > 0)
                                    ec2 = ec2 + "+";
                                ec2 = ec2 + n;
                            }
                        } else {
                            num = a + "+" + va;
                            num = num.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");
                            Log.d(num, "VCALCULAR!!");
                            rec = CalcularValorRectas("1", num);
                            if (!rec.equals("0")) {
                                if (rec.indexOf("-") != 0)
                                    ec2 = ec2 + "+";
                                ec2 = ec2 + rec;
                            }
                        }
                    } else if (vdera2.equals("-1")) {
                        ec2 = ec2 + "x";
                        if (EsNumeroEntero(a) && EsNumeroEntero(va2)) {
                            int n = (-Integer.parseInt(a)) + Integer.parseInt(va2);
                            if (n != 0) {
                                if (n > 0)
                                    ec2 = ec2 + "+";
                                ec2 = ec2 + n;
                            }
                        } else {
                            num = "-(" + a + ")+" + va;
                            num = num.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");
                            Log.d(num, "VCALCULAR!!");
                            rec = CalcularValorRectas("1", num);
                            if (!rec.equals("0")) {
                                if (rec.indexOf("-") != 0)
                                    ec2 = ec2 + "+";
                                ec2 = ec2 + rec;
                            }
                        }
                    } else if (EsNumeroEntero(vdera2) && EsNumeroEntero(a) && EsNumeroEntero(va2)) {
                        if (vdera2.indexOf("-") != -1)
                            ec2 = ec2 + "x/" + vdera2.substring(1);
                        else
                            ec2 = ec2 + "-x/" + vdera2;

                        s1 = SimplificarResultado(
                                Integer.parseInt(a) + Integer.parseInt(va2) * Integer.parseInt(vdera2),
                                Integer.parseInt(vdera2));
                        if (!s1.equals("0")) {
                            if (s1.indexOf("-") == -1)
                                ec2 = ec2 + "+";
                            ec2 = ec2 + s1;
                        }
                    } else {
                        // Estimo los números de a y en el siguiente paso los calcularé con xSimplificar
                        num = "1";
                        s2 = vdera;
                        if (EsNumeroEntero(vdera2)) {
                            // The sign is read from vdera itself, not from its display form, and
                            // moves to the x as in the all-integer branch.
                            if (s2.indexOf("-") != -1)
                                ec2 = ec2 + "x/" + vdera2.substring(1);
                            else
                                ec2 = ec2 + "-x/" + vdera2;
                        } else if ((SepararEnSumandos(vdera2).size() > 1) || (SepararEnProducto(vdera2).size() > 1))
                            ec2 = ec2 + "-x/(" + vdera + ")";
                        else {
                            // CONSIDERANDO QUE SI NO ES NÚMERO Y ESTA SEPARADO POR / TENGO LOS PARENTESIS MAL PONER
                            List<String> pq = SepararEnProducto(vdera);
                            int i = pq.indexOf("/") == 1 ? pq.get(0).length() : -1;
                            if (i != -1) {
                                s2 = vdera.substring(0, i);
                                num = vdera.substring(i + 1);
                                if (s2.indexOf("-") == 0) {
                                    s2 = s2.substring(1);
                                    ec2 = ec2 + num + "x/" + Presentacion(AnadirSignoMAS(s2));
                                } else if (num.indexOf("-") == 0)
                                    ec2 = ec2 + "+" + num.substring(1) + "x/"
                                            + Presentacion(AnadirSignoMAS(s2));
                                else
                                    ec2 = ec2 + "-" + num + "x/" + Presentacion(AnadirSignoMAS(s2));
                            } else {
                                s2 = vdera;
                                ec2 = ec2 + ColocarEcuacion(
                                        "-x/" + (SepararEnProducto(vdera).size() > 1 ? "(" + vdera + ")" : vdera));
                            }
                        }

                        num = "(" + num + ")*(" + a + ")" + "/" + "(" + s2 + ")" + "+" + va;
                        num = num.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");
                        Log.d(num, "VCALCULAR!!");
                        rec = CalcularValorRectas("1", num);
                        if (!rec.equals("0")) {
                            if (rec.indexOf("-") != 0)
                                ec2 = ec2 + "+";

                            ec2 = ec2 + rec;
                        }
                    }

                    if (!ec2.equals(ec1)) {

                        cadena = cadena + " ⇒\n\ty = ";
                        cadena = cadena + PresentacionFinal(AnadirSignoMAS(ec2));
                    }
                }
            }
        }
        return cadena;
    }

    /**
     * Writes each exp(u)^n as exp(n*u), so that "exp(x)^2" is shown as "e^(2x)" and not as
     * "e^x^2", which reads as e^(x^2). exp(1)^n stays, as it is shown as e^n.
     */
    private String PotenciaDeExpAlExponente(String s) {
        int i = s.indexOf("exp(");
        while (i != -1) {
            int j = i + 4;
            for (int parentesis = 1; parentesis > 0 && j < s.length(); j++)
                parentesis += s.charAt(j) == '(' ? 1 : s.charAt(j) == ')' ? -1 : 0;
            if (j < s.length() && s.charAt(j) == '^' && !s.startsWith("exp(1)", i)) {
                // The exponent runs to the next top-level + - * / or to a ')' that closes a group.
                int k = j + 1;
                for (int parentesis = 0; k < s.length() && (parentesis > 0 || "+-*/)".indexOf(s.charAt(k)) == -1); k++)
                    parentesis += s.charAt(k) == '(' ? 1 : s.charAt(k) == ')' ? -1 : 0;
                s = s.substring(0, i) + "exp((" + s.substring(j + 1, k) + ")*" + s.substring(i + 3, j) + ")" + s.substring(k);
            }
            i = s.indexOf("exp(", i + 1);
        }
        return s;
    }

    public String Presentacion(String s) {
        String r;
        String s1 = PotenciaDeExpAlExponente(s);
        // ---------Sustituyo todos los elementos por los símbolos correspondientes
        s1 = s1.replace("exp(1)", "e");
        s1 = s1.replace("exp", "e^");
        s1 = s1.replace("sqrt", "√");
        s1 = s1.replace("pi", "π");
        // Quito los unos que multiplican
        s1 = s1.replace("(1*", "(");
        s1 = s1.replace("+(1)*", "+");
        s1 = s1.replace("+(-1)*", "-");
        s1 = s1.replace("+1*", "+");
        s1 = s1.replace("-1*", "-");
        s1 = s1.replace("*1*", "*");
        s1 = QuitarParentesisInnecesarios(s1,null);
        s1 = QuitarSignoMAS(s1);
        s1 = QuitarSignoMENOS(s1);

        char[] cadena;
        StringBuilder retorno;
        cadena = s1.toCharArray();
        retorno = new StringBuilder();

        int j = 0;
        for (int i = 1; i < (s1.length() - 1); i++) {
            if (cadena[i] == '*') {
                if (((cadena[i + 1] == '0' || cadena[i + 1] == '1' || cadena[i + 1] == '2' || cadena[i + 1] == '3'
                        || cadena[i + 1] == '4' || cadena[i + 1] == '5' || cadena[i + 1] == '6' || cadena[i + 1] == '7'
                        || cadena[i + 1] == '8' || cadena[i + 1] == '9')
                        && (cadena[i - 1] == '0' || cadena[i - 1] == '1' || cadena[i - 1] == '2' || cadena[i - 1] == '3'
                        || cadena[i - 1] == '4' || cadena[i - 1] == '5' || cadena[i - 1] == '6' || cadena[i - 1] == '7'
                        || cadena[i - 1] == '8' || cadena[i - 1] == '9' || cadena[i - 1] == 'x'
                        || cadena[i - 1] == ')'))) {

                    retorno.append(s1.substring(j, i + 2));
                    j = i + 2;
                } else if (cadena[i + 1] == 'x' && cadena[i - 1] == 'x') {
                    retorno.append(s1.substring(j, i + 2));
                    j = i + 2;
                } else {
                    retorno.append(s1.substring(j, i) + cadena[i + 1]);
                    j = i + 2;
                }
            }
        }
        r = retorno.append(s1.substring(j)).toString();
        if (r.equals(""))
            r = "0";

        return r;
    }

    public String PresentacionFinal(String s) {
        String r;
        String s1 = PotenciaDeExpAlExponente(s);
        // ---------Sustituyo todos los elementos por los símbolos correspondientes
        s1 = s1.replace("exp(1)", "e");
        s1 = s1.replace("exp", "e^");
        s1 = s1.replace("sqrt", "√");
        s1 = s1.replace("pi", "π");
        // Quito los ceros que suman y los unos que multiplican
        s1 = s1.replace("(0+", "(");
        s1 = s1.replace("(0-", "(-");
        s1 = s1.replace("(1*", "(");
        s1 = s1.replace("+(1)*", "+");
        s1 = s1.replace("+(-1)*", "-");
        s1 = s1.replace("+1*", "+");
        s1 = s1.replace("-1*", "-");
        s1 = s1.replace("*1*", "*");
        s1 = QuitarParentesisInnecesarios(s1,null);
        s1 = s1.replace("-0", "");
        s1 = s1.replace("+0", "");
        s1 = QuitarSignoMAS(s1);
        s1 = QuitarSignoMENOS(s1);

        char[] cadena;
        StringBuilder retorno;
        cadena = s1.toCharArray();
        retorno = new StringBuilder();

        int j = 0;
        for (int i = 1; i < (s1.length() - 1); i++) {
            if (cadena[i] == '*') {
                if (((cadena[i + 1] == '0' || cadena[i + 1] == '1' || cadena[i + 1] == '2' || cadena[i + 1] == '3'
                        || cadena[i + 1] == '4' || cadena[i + 1] == '5' || cadena[i + 1] == '6' || cadena[i + 1] == '7'
                        || cadena[i + 1] == '8' || cadena[i + 1] == '9')
                        && (cadena[i - 1] == '0' || cadena[i - 1] == '1' || cadena[i - 1] == '2' || cadena[i - 1] == '3'
                        || cadena[i - 1] == '4' || cadena[i - 1] == '5' || cadena[i - 1] == '6' || cadena[i - 1] == '7'
                        || cadena[i - 1] == '8' || cadena[i - 1] == '9' || cadena[i - 1] == 'x'
                        || cadena[i - 1] == ')'))) {

                    retorno.append(s1.substring(j, i + 2));
                    j = i + 2;
                } else if (cadena[i + 1] == 'x' && cadena[i - 1] == 'x') {
                    retorno.append(s1.substring(j, i + 2));
                    j = i + 2;
                } else {
                    retorno.append(s1.substring(j, i) + cadena[i + 1]);
                    j = i + 2;
                }
            }
        }
        r = retorno.append(s1.substring(j)).toString();
        if (r.equals(""))
            r = "0";

        return r;
    }
}
