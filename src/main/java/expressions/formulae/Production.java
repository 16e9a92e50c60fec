/*
 * Holds one grammar rule: a nonterminal left side, one or two right-side variables, and a type
 * code that tells how the right sides are laid out. Flags mark one right side as dominant, and
 * toString renders the rule in a compact text form.
 */
package expressions.formulae;

/**
 * Production - a class of objects describing one production from the grammar.
 */

public class Production {

	public static final int HORIZONTAL = 0;	// concatenation
	public static final int VERTICAL = 1;
	public static final int SINGLE = 2;
	public static final int SUPER_SCRIPT = 3;
	public static final int SUB_SCRIPT = 4;
	public static final int INSIDE = 5;
	/**
	 * This is the count of the type codes above, not a type itself.
	 */
	public static final int NUMBER_OF_TYPES = 6;

	// flags
	public static final int RIGHT_ONE_DOMINANT = 1;
	public static final int RIGHT_TWO_DOMINANT = 2;

	/**
	 * One of the codes above. SINGLE means rightSide_2 is ignored when printing.
	 */
	public int type;
	public NonTerminal leftSide;
	public Variable rightSide_1;
	public Variable rightSide_2;

	/**
	 * Flags showing if rightSide_1 (or rightSide_2) is dominant in rightSide.
	 */
	private int flags;

	public Production(int type,
			NonTerminal leftSide, Variable rightSide_1, Variable rightSide_2) {
		this.type = type;
		this.leftSide = leftSide;
		this.rightSide_1 = rightSide_1;
		this.rightSide_2 = rightSide_2;
	}

	public int getType() {
		return type;
	}

	public NonTerminal getLeftSide() {
		return leftSide;
	}

	public Variable getRightSide_1() {
		return rightSide_1;
	}

	public Variable getRightSide_2() {
		return rightSide_2;
	}

	/**
	 * Flags hold one value, not a bit mask; the default 0 means neither side is dominant.
	 */
	public boolean isRightOneDominant() {
		return (flags == RIGHT_ONE_DOMINANT);
	}

	public boolean isRightTwoDominant() {
		return (flags == RIGHT_TWO_DOMINANT);
	}

	/**
	 * Each make method overwrites flags, so at most one side is dominant.
	 */
	public void makeRightOneDominant() {
		flags = RIGHT_ONE_DOMINANT;
	}

	public void makeRightTwoDominant() {
		flags = RIGHT_TWO_DOMINANT;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(leftSide);
		buf.append("->");
		buf.append(rightSide_1);
		if (isRightOneDominant()) {
			buf.append('*');
		}
		if (type != SINGLE) {
			char concatSign = '?';
			switch (type) {
				case HORIZONTAL: concatSign = '/'; break;
				case VERTICAL: concatSign = '|'; break;
				case SUPER_SCRIPT: concatSign = '^'; break;
				case SUB_SCRIPT: concatSign = '_'; break;
				case INSIDE: concatSign = '%'; break;
			}
			buf.append(concatSign);
			buf.append(rightSide_2);
			if (isRightTwoDominant()) {
				buf.append('*');
			}
		}
		return buf.toString();
	}

}
