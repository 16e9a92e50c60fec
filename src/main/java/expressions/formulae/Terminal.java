/*
 * Grammar variable type that marks symbols the classifier can emit.
 */
package expressions.formulae;

public class Terminal extends Variable {
    public Terminal(String id) {
        super(id);
    }
}
