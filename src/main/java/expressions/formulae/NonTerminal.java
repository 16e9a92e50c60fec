package expressions.formulae;

/**
 * Nonterminal - a class of objects, representing nonterminals
 * from the grammar.
 */

public class NonTerminal extends Variable {

	/**
	 * A nonterminal has only its id; it forms the left side of each Production.
	 */
	public NonTerminal(String id) {
		super(id);
	}
}
