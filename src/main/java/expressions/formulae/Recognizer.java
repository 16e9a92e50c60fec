/*
 * Recognizes a handwritten formula from a Pattern of strokes by bottom-up parsing over spatially
 * indexed segments. recognize resets the shared SegmentsCollection, lets a scanner detect
 * terminals and read the reference symbol size, then runs parse and findResult in that order.
 * parse takes derivation nodes from the collection one at a time and range-queries the spatial
 * trees for neighbours that could fill the other slot of a binary production. concat then checks
 * each pair and registers a union segment, and any node newly derived there feeds back into the
 * same loop. findResult keeps the axiom node with the lowest penalty, counting strokes it leaves
 * out.
 */
package expressions.formulae;

import expressions.Pattern;
import expressions.Rectangle;
import expressions.Stroke;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import merlin.wizard.Wizard;

/**
 * Recognizes mathematical expressions. The process of recognition has 3 stages:
 * <ul>
 * <li>it detects terminals: that is, groups of strokes (segments) that are classified by the wizard as elements of the formulae alphabet
 * <li>it searches for production rule usages by bottom-up parsing: combines similar segments, so that each new derivation node represents 
 *     a new non-terminal being derived
 * <li>it finds the full formula derivation (if possible), by counting penalties for non-parsed strokes
 * </ul>
 */
public class Recognizer
{
// INSTANCE VARIABLES:

    private Pattern picture;           

    private Wizard classifier;          
    
    private Grammar grammar;           
    
    private Checker checker;            

    /**
     * Set through setStrokesScanner and cleared at the end of every recognize call, so a null here
     * means the next call uses a LinearScanner.
     */
    private StrokesScanner scanner;
    
    /**
     * Rebuilt by initRecognition on every run; it holds every segment and the range trees queried
     * below, and it also serves as the queue of derivation nodes that parse drains.
     */
    private SegmentsCollection segments;  

    /**
     * Best axiom node chosen by findResult; it stays null when no segment derives the grammar's
     * axiom.
     */
    private DerivationNode result;       

    private Segment resultSegment;      // the segment that occupies the whole space of recognized formula
    
    private double resultPenalty;       // the penalty of the result, including penalties for unused strokes

    /**
     * Counts raw range-query hits, before duplicates are removed; concatAttempts counts every pair
     * tested, accepted or not; both are reset by initRecognition.
     */
    private int candidatesNumber;      

    private int concatAttempts;        

    /**
     * Reference symbol size reported by the scanner; the search windows use it as a floor, so very
     * small segments still reach neighbours a normal symbol away.
     */
    private int refWidth, refHeight;   

// INSTANCE CONTRUCTOR: 

    public Recognizer(Wizard classifier, Grammar grammar)
    {
        this.classifier = classifier;
        this.grammar = grammar;
        // One Checker lives for the whole Recognizer; only its reference size changes, and it is
        // set anew on each recognize call.
        checker = new Checker();
    }

// EXTERNAL ACCESS METHODS:

    public Pattern getPattern() {
        return picture;
    }

    public void setPattern(Pattern _picture) {
        picture = _picture;
    }

    public void setStrokesScanner(StrokesScanner scanner) {
        this.scanner = scanner; 
    }

// RECOGNITION METHODS:

    public void recognize(Pattern input)
    {
        result = null;
        picture = input;

        // A fresh collection and zeroed counters are made before terminal detection, so no segment
        // from an earlier pattern survives into this run.
        initRecognition();

        // Falls back to a LinearScanner only when no scanner was set. The end of this method clears
        // the field, so a scanner set through setStrokesScanner applies to a single recognize call.
        if(scanner==null) scanner = new LinearScanner(this);

        scanner.detectTerminals();
        
        // The reference size is read only after detectTerminals and given to the Checker before
        // parse, so the search windows and the checker tests use the same scale.
        refWidth = scanner.getRefWidth();
        refHeight = scanner.getRefHeight();
        checker.setRefWidth(refWidth);
        checker.setRefHeight(refHeight);

        parse();

        findResult();   
        
        scanner=null;
    }

    public void initRecognition() {
        segments = new SegmentsCollection(grammar);
        candidatesNumber=0;
        concatAttempts=0;
    }

    private void parse()
    {                                                                  
        DerivationNode dnode;

        // Indexed by production type, these hold each type's query result for the current node;
        // they are nulled for every node so results never leak between nodes.
        Collection[] rangeSearchResultsOne = new Collection[Production.NUMBER_OF_TYPES];
        Collection[] rangeSearchResultsTwo = new Collection[Production.NUMBER_OF_TYPES];
        List list;

        // New derivation nodes made by concat, directly or through single productions, re-enter
        // this queue; the cap of 1500 segments bounds the work when many pairs combine.
        while(segments.hasNextNode()&&segments.size()<=1500)
        {
	    dnode=segments.nextNode();
	    
        for (int x=0; x<Production.NUMBER_OF_TYPES; x++) {
            rangeSearchResultsOne[x]=null;
            rangeSearchResultsTwo[x]=null;
        }
        Production prod;
	    String nodeId=dnode.variable.getId();

	    // First, find all productions, with this node as the first variable
        list=grammar.getProductionsByFirstRightVar(nodeId);
        Iterator iter=list.iterator();
        while(iter.hasNext()) {
             prod=(Production)iter.next();
            int prodType=prod.getType();
            rangeSearchResultsOne[prodType]=searchForSegments(dnode, prod, true);
            checkConcat(rangeSearchResultsOne[prodType], dnode, true, prod);
        }
	    // Second, find all productions, with this node as the second variable
        list=grammar.getProductionsBySecondRightVar(nodeId);   
        iter=list.iterator();
        while(iter.hasNext()) {
             prod=(Production)iter.next();
            int prodType=prod.getType();
            rangeSearchResultsTwo[prodType]=searchForSegments(dnode, prod, false);
            checkConcat(rangeSearchResultsTwo[prodType], dnode, false, prod);
	    }
        }
    }

    
    /**
     * Picks the partner symbol, then picks a tree and a window from the production type and the
     * slot the node fills. For VERTICAL with the node first: top 100, left 50, width 20, height
     * 30, center_y 15, refWidth 10 and refHeight 40 give rows 115-80=35 to 195 and columns
     * 50+18=68 to 100.
     */
    private Collection searchForSegments(DerivationNode node, Production prod, boolean isFirst)
    {                                                           
        String symbol=isFirst ? prod.getRightSide_2().getId() : prod.getRightSide_1().getId();
        int type=prod.getType();
        Segment segment=node.segment;
        Collection coll=null;
                    
        if(type==Production.VERTICAL) {
                    
            // vertical:
            if(isFirst) {
                // looking for symbol to the right of this node:
                coll=segments.left_tree
                    .rangeQuery(segment.top+node.center_y -2*Math.max(segment.height,refHeight),
                                segment.left+(int)(0.9*segment.width), 
                                segment.top+node.center_y + 2*Math.max(segment.height, refHeight),
                                segment.left+segment.width+3*refWidth, 
                                symbol);
            } else {
                // looking for symbol to the left of this node:      
                coll=segments.right_tree 
                    .rangeQuery(segment.top+node.center_y - 2*segment.height,
                               segment.left-Math.max(5*refWidth,segment.width), 
                               segment.top+node.center_y + 2*segment.height, 
                               (int)(segment.left+0.2*segment.width), 
                               symbol);
            }
            
        } else if(type==Production.HORIZONTAL) {   // end vertical
            
            // horizontal:
            if(isFirst) {
                // looking for symbol below this node  
                coll=segments.top_tree 
                             .rangeQuery(segment.top+segment.height-1-(int)(0.2*refHeight),
                                         segment.left+node.center_x-segment.width, 
                                         segment.top+segment.height-1+2*segment.height, 
                                         segment.left+node.center_x+segment.width,
                                         symbol);
            } else {
                // looking for symbol above this node  
                coll=segments.bottom_tree 
                             .rangeQuery(segment.top-2*segment.height, 
                                         segment.left+node.center_x-segment.width, 
                                         segment.top+segment.height, 
                                         segment.left+node.center_x+segment.width, 
                                         symbol);  
            }               
        } else if(type==Production.SUPER_SCRIPT) {
                    
            // diagonal up:
            if(isFirst) {
                // looking for symbol right diagonally up   
                coll=segments.bottom_left_tree    
                             .rangeQuery(segment.top-segment.height, 
                                         segment.left, 
                                         segment.top+segment.height, 
                                         segment.left+2*segment.width, 
                                         symbol);
            } else {
                // looking for symbol left diagonally down   
                coll=segments.top_right_tree  
                             .rangeQuery(segment.top, 
                                         segment.left-2*segment.width, 
                                         segment.top+3*segment.height, 
                                         segment.left+(int)(1.5*segment.width), 
                                         symbol);
            }
        } else if(type==Production.SUB_SCRIPT) {
                    
            // diagonal down: 
            if(isFirst) {
                // looking for symbol right diagonally down   
                coll=segments.top_left_tree    
                             .rangeQuery(segment.top+(int)(0.4*segment.height), 
                                        segment.left+(int)(0.7*segment.width), 
                                        segment.top+(int)(1.2*segment.height), 
                                        segment.left+(int)(1.5*segment.width), 
                                        symbol);
            } else {
                // looking for symbol left diagonally up   
                coll=segments.bottom_right_tree   
                             .rangeQuery(segment.top-(int)(0.2*segment.height), 
                                         segment.left-(int)(1.5*segment.width), 
                                         segment.top+segment.height-2, 
                                         segment.left+segment.width-2, 
                                         symbol);
            }
        } else if(type==Production.INSIDE) {
                        
            // a segment including another:
            if(isFirst) {
                // looking for symbol inside this node   
                coll=segments.top_left_tree    
                             .rangeQuery(segment.top, 
                                        segment.left, 
                                        segment.top+Math.max(segment.height, 3*refHeight),
                                        segment.left+Math.max(segment.width, 3*refWidth), 
                                        symbol);
            } else {
                // looking for symbol around this node
                coll=segments.top_left_tree    
                             .rangeQuery(segment.top-Math.max(segment.height, 3*refHeight),
                                        segment.left - Math.max(segment.width, 3*refWidth), 
                                        segment.top, 
                                        segment.left, 
                                        symbol);    
            }
        }

        // Copying into a HashSet drops duplicate hits; candidatesNumber still counts the hits
        // before that.
        Set result=new HashSet();
        candidatesNumber+=coll.size();
        result.addAll(coll);
        
        return result;
    }
    
    /**
     * Orders each pair so that nodeA always fills the production's first right-hand variable,
     * whichever slot the queued node occupied.
     */
    private void checkConcat(Collection result, DerivationNode node, boolean isFirst, Production prod)
    {
        String symbol=isFirst ? prod.getRightSide_2().getId() : prod.getRightSide_1().getId();
        Iterator iter=result.iterator();
        DerivationNode dnode;
        String nodeId;
        while(iter.hasNext()) {
            dnode=(DerivationNode) iter.next();
            nodeId=dnode.variable.getId();
            // Only candidates whose variable id equals the needed symbol are combined; any others
            // are skipped.
            if(nodeId.equals(symbol)) {
                if(isFirst) concat(node, dnode, prod);
                else concat(dnode, node, prod);
            }
        }    
    }

    /**
     * Combines two nodes under a binary production if the Checker accepts the layout, the stroke
     * sets are disjoint and no outside stroke lies mostly inside their joint box. It then derives
     * the left side on the union segment, with a summed penalty and a computed centre.
     */
    private void concat(DerivationNode nodeA, DerivationNode nodeB, Production production)
    {
        boolean canConcat=false;
        int type=production.getType();
        switch(type) {
        case Production.VERTICAL:
            canConcat=canConcatVertically(nodeA, nodeB, production);
            break;
        case Production.HORIZONTAL:
            canConcat=canConcatHorizontally(nodeA, nodeB, production);
            break;
        case Production.SUB_SCRIPT:
            canConcat=canConcatSubScript(nodeA, nodeB, production);
            break;
        case Production.SUPER_SCRIPT:
            canConcat=canConcatSuperScript(nodeA, nodeB, production);
            break;
        case Production.INSIDE:
            canConcat=canConcatInside(nodeA, nodeB, production);
            break;
        }

        // Counted before the decision, so rejected pairs are included too.
        concatAttempts++;
        if(!canConcat) return;

        Segment seg=nodeA.segment;
        Segment s=nodeB.segment;

        // The box uses inclusive edges: top 10 with height 5 ends at 14, and top 12 with height 10
        // ends at 21, so the union height is 21-10+1=12.
        int top=Math.min(seg.top, s.top);
        int left=Math.min(seg.left, s.left);
        int bottom=Math.max(seg.top+seg.height-1, s.top+s.height-1);
        int right=Math.max(seg.left+seg.width-1, s.left+s.width-1);

        BitSet segBits=seg.strokeBitSet;
        BitSet sBits=s.strokeBitSet;
        
        BitSet unionBits=new BitSet();
        unionBits.or(segBits); unionBits.or(sBits);
        // A shared stroke makes the union smaller than the sum: {0,1} with {1,2} gives 3, which is
        // less than 4, so the pair is rejected.
        if(unionBits.cardinality()<segBits.cardinality()+sBits.cardinality()) return;
        
        Segment ts;
        Collection terms;
        
        // Terminals are found by corner in the union box; if the lowest-index stroke a terminal
        // has outside the union is mostly covered by the box, the union would skip over it, so the
        // pair is dropped.
        terms=segments.terms_topLeft.rangeQuery(top, left, bottom, right);
        Iterator iter=terms.iterator();
        while(iter.hasNext()) {
            ts=(Segment)iter.next();

            BitSet bs=new BitSet();
            bs.or(ts.strokeBitSet);
            bs.andNot(unionBits);
            if(!bs.isEmpty()) {
                if(isCovered(top, left, bottom, right, bs)) return;
            }
        }

        // A second tree keyed by bottom-right corner catches terminals that the top-left query may
        // miss, and the same coverage test is applied to them.
        terms=segments.terms_bottomRight.rangeQuery(top, left, bottom, right);
        Iterator iter1=terms.iterator();
        while(iter1.hasNext()) {
            ts=(Segment)iter1.next();

            BitSet bs=new BitSet();
            bs.or(ts.strokeBitSet);
            bs.andNot(unionBits);
            if(!bs.isEmpty()) {
                if(isCovered(top, left, bottom, right, bs)) return;
            }
        }
        
        // A segment with exactly these strokes is reused, so each stroke set has a single segment
        // holding its best node per variable.
        Segment union=segments.getSegment(unionBits);
        boolean unionCreated=false;
        if(union==null) {
            union=new Segment(top, left, right-left+1, bottom-top+1, unionBits, segments);
            unionCreated=true;
        }

        // Penalties add up; for HORIZONTAL the width mismatch scales them slightly. Widths 40 and
        // 20 with penalty 2 give 2*0.001*20/60, which adds about 0.00067.
        double penalty=nodeA.penalty+nodeB.penalty; 
        if(type==Production.HORIZONTAL) {
            // taking widths difference into account, when calculating penalty, for horizontal expressions:
            double widthDelta=Math.abs(nodeA.segment.width-nodeB.segment.width);
            penalty+=penalty*0.001*widthDelta/(nodeA.segment.width+nodeB.segment.width);
        }

        int cx=-1;
        int cy=-1;
        
        // The dominant operand's centre is moved into union coordinates: center_x 5, seg.left 30
        // and union.left 20 give cx 15. For VERTICAL only cx is carried over, and for other types
        // only cy.
        if(production.isRightOneDominant()) {
            if(type==Production.VERTICAL) 
                cx=nodeA.center_x+seg.left-union.left;
            else
                cy=nodeA.center_y+seg.top-union.top;
        } else if(production.isRightTwoDominant()) {
            if(type==Production.VERTICAL) 
                cx=nodeB.center_x+s.left-union.left;
            else 
                cy=nodeB.center_y+s.top-union.top;
        }

        // -1 marks a coordinate not set by dominance. HORIZONTAL averages both operands' centres,
        // moved into union coordinates; the other types take the middle of the width.
        if(cx==-1)
            switch(type) {
            case Production.VERTICAL:
                cx=union.width/2;
                break;
            case Production.HORIZONTAL:
                cx=(seg.left-union.left+s.left-union.left+nodeA.center_x+nodeB.center_x)/2;
                break;
            case Production.SUB_SCRIPT:
            case Production.SUPER_SCRIPT:
            case Production.INSIDE:
                cx=union.width/2;
                break;
            }

        if(cy==-1)
            switch(type) {
            case Production.VERTICAL:
                cy=(seg.top-union.top+s.top-union.top+nodeA.center_y+nodeB.center_y)/2;
                break;
            case Production.HORIZONTAL:
                cy=union.height/2;
                break;
            case Production.SUB_SCRIPT:    
            case Production.SUPER_SCRIPT:
                // Sub- and superscripts keep the vertical centre of nodeA, so the result follows
                // the line of the first operand.
                cy=nodeA.center_y+seg.top-union.top;
                break;
            case Production.INSIDE:
                cy=union.height/2;
                break;
            }
        
	// Segment keeps at most one node per left-side variable and replaces it only when the new
	// penalty is lower; a worse axiom derivation may still become secondaryAxiomNode.
	union.checkNewDerivationNode(production, seg, s, penalty, grammar, cx, cy);

	    // A freshly built union is added only if a node was derived on it; otherwise it is
	    // dropped.
	    if(unionCreated && (!union.getDerivationNodes().isEmpty()))  
            segments.add(union);
    }

    // returns true if at least 3/4 of the area of seg lies inside the rectangle defined by edges
    // 'top', 'bottom', 'left', 'right'
    private boolean isCovered(int top, int left, int bottom, int right, Segment seg)
    {
        int surface=seg.height*seg.width;
        int intSf=intersectionLength(top, bottom, seg.top, seg.top+seg.height)*
            intersectionLength(left, right, seg.left, seg.left+seg.width);
        // surface/4 is rounded down before multiplying: a surface of 10 needs an overlap of 6, not
        // 7.5.
        return intSf>=3*(surface/4);
        
    }

    private boolean isCovered(int top, int left, int bottom, int right, BitSet set)
    {
        // Only the lowest-index stroke of the set is tested; an empty set never counts as covered.
        int strokeIndex=set.nextSetBit(0);
        if(strokeIndex>=0) {
            Stroke stroke=picture.getStrokes().get(strokeIndex);
            Rectangle rect=stroke.getBoundingBox();

            int surface=rect.height*rect.width; 
            int intSf=intersectionLength(top, bottom, rect.top, rect.top+rect.height)*    
                intersectionLength(left, right, rect.left, rect.left+rect.width);
            // Because the floor is 20, a stroke whose box area is under 20 can never count as
            // covered, while an area of 24 needs an overlap of at least 20 rather than 18.
            return intSf>=Math.max(20, 3*(surface/4));
        } 
        return false; 
    }   

    /**
     * This returns the overlap of the two ranges. The value is zero when the ranges do not meet,
     * so two ranges apart on both axes give no covered area.
     */
    private int intersectionLength(int left, int right, int bLeft, int bRight)
    {
        int s1=Math.max(left, bLeft);
        int s2=Math.min(right, bRight);

        // [10,20] and [15,30] overlap by 5; [10,12] and [20,30] give -8, which becomes 0.
        return Math.max(0, s2-s1);
    }

    /**
     * Like the four wrappers after it, this forwards to the Checker, which holds the reference
     * size set in recognize.
     */
    private boolean canConcatVertically(DerivationNode nodeA, DerivationNode nodeB, Production prod)
    { 
        return checker.canConcatVertically(nodeA, nodeB, prod);
    }

    private boolean canConcatHorizontally(DerivationNode nodeA, DerivationNode nodeB, Production prod) 
    {
        return checker.canConcatHorizontally(nodeA, nodeB, prod);
    }

    private boolean canConcatSuperScript(DerivationNode nodeA, DerivationNode nodeB, Production prod) 
    { 
        return checker.canConcatSuperScript(nodeA, nodeB, prod);
    }

    private boolean canConcatSubScript(DerivationNode nodeA, DerivationNode nodeB, Production prod) 
    {
        return checker.canConcatSubScript(nodeA, nodeB, prod);
    }

    private boolean canConcatInside(DerivationNode nodeA, DerivationNode nodeB, Production prod) 
    { 
        return checker.canConcatInside(nodeA, nodeB, prod);
    }

    // RESULT FINDING METHODS:
    
    // searches for axiom nodes and finds one that is most similar to the original pattern
    private void findResult()
    {
        
        result=null;
        resultSegment=null;
        resultPenalty=Double.POSITIVE_INFINITY;
        DerivationNode node;     
        Segment s;
        BitSet bits;

        // all pattern strokes, used to penalize the ones left out of a derivation
        int strokesCount=picture.getStrokes().size();
        Stroke[] strokes=new Stroke[strokesCount];
        picture.getStrokes().toArray(strokes);
        
        Iterator iter=segments.getAllSegments().iterator();
        while(iter.hasNext()) {
            s=(Segment)iter.next();
            
            Iterator it=s.getDerivationNodes().iterator();
            while(it.hasNext()) {
                // getDerivationNodes returns map entries keyed by variable id, so the node is the
                // entry's value.
                node=(DerivationNode)((Map.Entry)it.next()).getValue();

	            // Only the primary node per segment is checked; secondaryAxiomNode is not
	            // considered here.
	            if(node.variable.getId().equals(grammar.axiom.getId())) {

                    bits=node.segment.strokeBitSet;
                    double penalty=node.penalty;

                    // Each stroke outside the derivation adds its point count: node penalty 3 with
                    // left-out strokes of 12 and 8 points gives 23.
                    for(int x=0; x<strokesCount; x++) 
                        if(!bits.get(x)) penalty+=strokes[x].getPointsCount();

                    // The comparison is strict, so on a tie the node met first in getAllSegments
                    // order is kept.
                    if(penalty<resultPenalty) {

                        result=node; resultSegment=s; 
                        resultPenalty=penalty;
                    }
                }
            }
        } 
    }
    
// ACCESS METHODS:
    
    public DerivationNode getResult() {
        return result;
    }

    public double getResultPenalty() {
        return resultPenalty;
    }
    
    public SegmentsCollection getSegments() {
        return segments;
    }

    public Grammar getGrammar() {
        return grammar;
    }
    
    public void setWizard(Wizard newClassifier) {
        classifier = newClassifier;
    }

    public Wizard getWizard() {
        return classifier;
    }
    
// USAGE TESTING METHODS:

    private void printResult()
    {
        // Nothing is printed when no axiom node was found.
        if(result!=null) {
            StringBuffer buf=new StringBuffer();
            writeDerivationTree(buf, result);
            System.out.println(buf);
            System.out.println("penalty: "+result.penalty+", "+resultPenalty);
        }
    }

    // Writes the derivation tree in a parenthesized form into the String Buffer:
    public void writeDerivationTree(StringBuffer buf, DerivationNode node)
    {
        // Output looks like (X(a)^(b)) for a binary production, (X(a)) for a single one and (a)
        // for a terminal. Each child is the current node for the production's right-side variable
        // in the child segment, and a single production's child is the same segment.
        if(node==null) {
            buf.append("null"); 
            return;
        }
        buf.append('(');
        buf.append(node.variable.getId());
        if(node.variable instanceof NonTerminal) {
            Production prod=node.production;
            writeDerivationTree(buf, node.child_one.findDerivationNode(prod.getRightSide_1()));
            if(prod.getType()!=Production.SINGLE) {

                switch(prod.getType()) {
                case Production.VERTICAL:
                    buf.append('|');
                    break;
                case Production.HORIZONTAL:
                    buf.append('/');
                    break;
                case Production.SUPER_SCRIPT:
                    buf.append('^');
                    break;
                case Production.SUB_SCRIPT:
                    buf.append('_');
                    break;
                case Production.INSIDE:
                    buf.append('%');
                    break;
                }
                writeDerivationTree(buf, node.child_two.findDerivationNode(prod.getRightSide_2()));           
            }
        }
        buf.append(')');
    }
}
