/*
 * Groups derivation nodes by variable id, building each id's RangeTree on first add. Range queries
 * search only that id's tree.
 */
package expressions.formulae;

import expressions.util.RangeTree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * RangeForest - internal data structure keeping one range tree
 * per variable id.
 */

public class RangeForest {

	private Map<String, RangeTree> varToTree;

	public RangeForest() {
		varToTree = new HashMap<String, RangeTree>();
	}

	public void add(int sx, int sy, DerivationNode node) {
		String id = node.variable.getId();
		RangeTree tree = varToTree.get(id);
		if (tree == null) {
			tree = new RangeTree();
			varToTree.put(id, tree);
		}
		tree.add(sx, sy, node);
	}

	public Collection rangeQuery(int top, int left, int bottom, int right, String id) {
		RangeTree tree = varToTree.get(id);
		if (tree == null) {
			// Ids that were never added give an empty list instead of null.
			return Collections.EMPTY_LIST;
		}
		return tree.rangeQuery(top, left, bottom, right);
	}
}
