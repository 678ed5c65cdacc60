// Replacement for the outside expr library, which no package registry serves: written here from
// what this app calls of it (see README.md).
package expr;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

/**
 * Parses numbers with an optional decimal part, the allowed variables, pi, + - * / ^ with the usual
 * precedence (^ binds to the right and tighter than a sign), unary signs, parentheses and the
 * functions below. Values are plain double arithmetic: 1/0 gives Infinity and ln(-1) NaN.
 */
public class Parser {
    private static final Map<String, DoubleUnaryOperator> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("exp", Math::exp);
        FUNCTIONS.put("ln", Math::log);
        FUNCTIONS.put("log", Math::log10);
        FUNCTIONS.put("sqrt", Math::sqrt);
        FUNCTIONS.put("abs", Math::abs);
        FUNCTIONS.put("sin", Math::sin);
        FUNCTIONS.put("cos", Math::cos);
        FUNCTIONS.put("tan", Math::tan);
        FUNCTIONS.put("asin", Math::asin);
        FUNCTIONS.put("acos", Math::acos);
        FUNCTIONS.put("atan", Math::atan);
        FUNCTIONS.put("sec", v -> 1 / Math.cos(v));
        FUNCTIONS.put("csec", v -> 1 / Math.sin(v));
        FUNCTIONS.put("cot", v -> 1 / Math.tan(v));
    }

    private final Map<String, Variable> variables = new HashMap<>();
    private String text;
    private int pos;

    public void allow(Variable variable) {
        variables.put(variable.name(), variable);
    }

    public Expr parseString(String input) throws SyntaxException {
        text = input;
        pos = 0;
        Expr expr = sum();
        if (pos < text.length())
            throw new SyntaxException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
        return expr;
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private Expr sum() throws SyntaxException {
        Expr left = product();
        while (true) {
            Expr l = left;
            if (next('+')) {
                Expr r = product();
                left = () -> l.value() + r.value();
            } else if (next('-')) {
                Expr r = product();
                left = () -> l.value() - r.value();
            } else
                return left;
        }
    }

    private Expr product() throws SyntaxException {
        Expr left = signed();
        while (true) {
            Expr l = left;
            if (next('*')) {
                Expr r = signed();
                left = () -> l.value() * r.value();
            } else if (next('/')) {
                Expr r = signed();
                left = () -> l.value() / r.value();
            } else
                return left;
        }
    }

    private Expr signed() throws SyntaxException {
        if (next('-')) {
            Expr operand = signed();
            return () -> -operand.value();
        }
        if (next('+'))
            return signed();
        Expr base = primary();
        if (next('^')) {
            Expr exponent = signed();
            return () -> Math.pow(base.value(), exponent.value());
        }
        return base;
    }

    private Expr primary() throws SyntaxException {
        int start = pos;
        if (next('(')) {
            Expr inside = sum();
            if (!next(')'))
                throw new SyntaxException("Missing ')' for '(' at " + start + " in " + text);
            return inside;
        }
        while (pos < text.length() && Character.isDigit(text.charAt(pos)))
            pos++;
        if (pos > start) {
            if (next('.')) {
                int decimals = pos;
                while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                    pos++;
                if (pos == decimals)
                    throw new SyntaxException("Missing decimals at " + pos + " in " + text);
            }
            double number = Double.parseDouble(text.substring(start, pos));
            return () -> number;
        }
        while (pos < text.length() && Character.isLetter(text.charAt(pos)))
            pos++;
        String name = text.substring(start, pos);
        if (name.isEmpty())
            throw new SyntaxException("Missing operand at " + pos + " in " + text);
        DoubleUnaryOperator function = FUNCTIONS.get(name);
        if (function != null && next('(')) {
            Expr argument = sum();
            if (!next(')'))
                throw new SyntaxException("Missing ')' after " + name + " in " + text);
            return () -> function.applyAsDouble(argument.value());
        }
        if (name.equals("pi"))
            return () -> Math.PI;
        Variable variable = variables.get(name);
        if (variable == null)
            throw new SyntaxException("Unknown name '" + name + "' in " + text);
        return variable;
    }
}
