/*
 * Records one parse of a segment: the production applied, its penalty, the derived variable, the
 * two child segments, and a center point stored as an offset from the segment's left and top
 * edges.
 */
package expressions.formulae;

public class DerivationNode {

	public Production production;

    public double penalty;

    public Variable variable;

	public int center_x;

    public int center_y;

    public Segment segment;

	public Segment child_one;

	public Segment child_two;


	public DerivationNode(Production prod, double penalty, Variable var, Segment segment,
                          Segment seg_one, Segment seg_two, int center_x, int center_y) {
		this.production = prod;
        this.penalty = penalty;
        this.variable = var;
        this.child_one = seg_one;
		this.child_two = seg_two;
        this.segment = segment;
        this.center_x = center_x;
        this.center_y = center_y;
    }

    /**
     * Rebuilds the recognized text depth-first: a terminal appends its id; otherwise each child
     * segment is asked for its derivation of the matching right-side variable, first child first.
     */
    public void asString(StringBuffer buf) {
        if (variable instanceof Terminal) {
            buf.append(variable.getId());
        } else {
            child_one.findDerivationNode(this.production.getRightSide_1()).
                    asString(buf);
            // type 2 productions have a single right side
            if (production.getType() != Production.SINGLE) {
                child_two.findDerivationNode(this.production.getRightSide_2()).
                        asString(buf);
            }
        }
    }

}
