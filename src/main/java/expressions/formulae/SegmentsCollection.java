/*
 * Holds the candidate segments, each a set of stroke indices found by the scanners, together with
 * the derivation nodes built on them. Segments are kept in insertion order for cursor-style
 * iteration via index, and in a map keyed by their stroke BitSet for lookup by content. Derivation
 * nodes have their own list and cursor. Every node passed to derivationNodeAdded is also filed in
 * eight RangeForest indexes under points of its segment box, and terminal segments go into two
 * RangeTree indexes by their corners.
 */
package expressions.formulae;

import expressions.util.RangeTree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentsCollection {
    private ArrayList segments = new ArrayList();
    private ArrayList derNodes = new ArrayList();
    /**
     * Keyed by stroke BitSet, which compares by content, so a BitSet must not be changed after it
     * is used as a key here.
     */
    private Map set = new HashMap();
    private int index = 0;
    private int nodeIndex = 0;
    private String axiomId;
	public RangeForest left_tree, right_tree, top_tree, bottom_tree;
	public RangeForest top_right_tree, top_left_tree, bottom_left_tree, bottom_right_tree;
	public RangeTree terms_topLeft, terms_bottomRight;
 
    public SegmentsCollection(Grammar grammar) {
        axiomId = grammar.axiom.getId();
       	left_tree = new RangeForest();
		right_tree = new RangeForest();
		top_tree = new RangeForest();
		bottom_tree = new RangeForest();
		top_right_tree = new RangeForest();
		bottom_left_tree = new RangeForest();
		top_left_tree = new RangeForest(); 
		bottom_right_tree = new RangeForest();
		terms_topLeft = new RangeTree();
		terms_bottomRight = new RangeTree();

    }

    public void add(Segment segment) {
        segments.add(segment);
        // A second segment with the same bits replaces the map entry, but both stay in the list.
        set.put(segment.strokeBitSet, segment);
    }  
    public void storeTerminalSegment(Segment seg) {
        terms_topLeft.add(seg.left, seg.top, seg);
        // The bottom-right corner is inclusive: left 10 and width 5 give column 14.
        terms_bottomRight.add(seg.left+seg.width-1, seg.top+seg.height-1,
                              seg);
    }
     
    public Segment getSegment(BitSet bits) {
        return (Segment)set.get(bits);
    }  
    public void setIndex(int index) {
        // An index equal to size is accepted and leaves the cursor exhausted.
        if (index > segments.size())
            throw new IndexOutOfBoundsException("actual size: "+segments.size()
                                                +", index to be set: "+index);
        this.index = index;
    }    
    public int getIndex() {
        return index;
    }  
    // iterator methods
    public Segment nextSegment() {
        // Callers check hasNextSegment first; past the end, the list access throws
        // IndexOutOfBoundsException.
        return (Segment)segments.get(index++);
    }    
    public boolean hasNextSegment() {
        return index < segments.size();
    }   
    public List getAllSegments() {
        return new ArrayList(segments);
    }    
    public DerivationNode nextNode() {
        return (DerivationNode)derNodes.get(nodeIndex++);
    }  
    public boolean hasNextNode() {
        return nodeIndex < derNodes.size();
    }   
    public String getAxiomId() {
        return axiomId;
    }    
    
    public int size() {
        return segments.size();
    }    
    private boolean isThere = false;
    private int count = 0;
    
    void derivationNodeAdded(DerivationNode node) {
        derNodes.add(node);
		// Edge trees use the node's center offset along that edge. With left 10, top 20, width 5
		// and center_y 3, the left point is (10, 23) and the right one is (14, 23). The four
		// corner trees use inclusive corners.
		left_tree.add(node.segment.left, node.segment.top+node.center_y, node);
		right_tree.add(node.segment.left+node.segment.width-1,
                       node.segment.top+node.center_y, node);
		top_tree.add(node.segment.left+node.center_x, node.segment.top, node);
		bottom_tree.add(node.segment.left+node.center_x, 
                         node.segment.top+node.segment.height-1, node);
         
		top_right_tree.add(node.segment.left+node.segment.width-1,
                       node.segment.top, node);
		bottom_left_tree.add(node.segment.left,
                       node.segment.top+node.segment.height-1, node);
         
		top_left_tree.add(node.segment.left, node.segment.top, node);
		bottom_right_tree.add(node.segment.left+node.segment.width-1, 
                          node.segment.top+node.segment.height-1, node);
    }
    
}
