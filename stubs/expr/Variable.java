// Replacement for the outside expr library, which no package registry serves: written here from
// what this app calls of it (see README.md).
package expr;

/** A named variable of an expression; its value is read when the expression is evaluated. */
public class Variable implements Expr {
    private final String name;
    private double value;

    private Variable(String name) {
        this.name = name;
    }

    public static Variable make(String name) {
        return new Variable(name);
    }

    public String name() {
        return name;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public double value() {
        return value;
    }
}
