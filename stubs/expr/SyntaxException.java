// Replacement for the outside expr library, which no package registry serves: written here from
// what this app calls of it (see README.md).
package expr;

/** Thrown by Parser.parseString for text that is not a well-formed expression. */
public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
