package expressions.formulae;

/**
 * A grammar symbol, terminal or nonterminal, known by its id.
 */
public class Variable {

	private String id;

	public Variable(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
