// Replacement for the outside expr library, which no package registry serves: written here from
// what this app calls of it (see README.md).
package expr;

/**
 * A parsed expression. Its value is computed each time value() runs, so it follows the current
 * values of its variables.
 */
public interface Expr {
    double value();
}
