/*
 * Converts a derivation tree from the recogniser into a tree of ExprNode display objects and
 * paints it, with a "recognized"/"failed" status line when an expected text is given. setRoot
 * stores the tree and expected text and clears the cached display tree. The next paint rebuilds it
 * through computeNode and schedules a deferred preferred-size update. It then fills the
 * background, paints the nodes, and compares their text form with the expected result. While
 * recognitionRunning is true, paint shows only a "Recognizing..." label and neither builds nor
 * paints the tree. computeNode walks the grammar recursively, choosing a node kind by the
 * nonterminal's id and, as a fallback, by the production's layout type.
 */
package expressions.ui;

import expressions.formulae.DerivationNode;
import expressions.formulae.Production;
import expressions.formulae.Terminal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 *
 * Paints a given derivation tree
 */
public class ExprPanel extends JComponent {

    /**
     * Filled behind the painted tree; ResultFrame also uses it as its inner panel's background so
     * the two blend.
     */
    public static final Color BACKGROUND_COLOR = new Color(1f, 0.7f, 1f);
    /**
     * Floor for the preferred width, used when no tree is set and as the minimum after each
     * resize.
     */
    private static final int MIN_WIDTH = 100;
    private static final int MIN_HEIGHT = 60;
    /** room for the status line, whose baseline lies 14 below the tree */
    private static final int STATUS_HEIGHT = 18;

    /**
     * Tree being shown; null makes paint draw nothing.
     */
    private DerivationNode root;
    /**
     * Text the painted tree is compared against; null hides the status line and leaves out its
     * extra STATUS_HEIGHT.
     */
    private String expectedResult = null;

    /**
     * Display tree cached from root; null forces paint to rebuild it, and only setRoot resets it.
     */
    private ExprNode drawNode = null;

    /**
     * True when the recognition is running
     */
    private boolean recognitionRunning = false;
    
    /**
     * Set on the Graphics only while the tree is measured and painted, then the previous font is
     * restored.
     */
    public static Font exprFont = new Font("Arial", Font.PLAIN, 20);
    public static Font smallFont = new Font("Arial", Font.PLAIN, 12);

    public ExprPanel() {
    	setLayout(new BorderLayout());
    	
        // Starts at the minimum size until a tree has been painted and measured.
        setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
    }

    /**
     * Sets a new tree as current root node and enforces the component to be
     * repainted.
     *
     * @param root
     * @param expectedResult
     */
    public void setRoot(DerivationNode root, String expectedResult) {
        // Shrinks only when a shown tree is removed; a new non-null tree is sized later by paint's
        // deferred callback.
        if (root == null && this.root != null) {
            //tree is cleared: fall back to the minimum size
            setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
            // Makes the enclosing container lay out again with the smaller size.
            revalidate();
        }

        this.root = root;
        this.expectedResult = expectedResult;
        
        // Without this, paint would keep showing the display tree of the previous root.
        this.drawNode = null; //enforce re-computation of structure for paint
        repaint();
    }

    public void setRecognitionRunning(boolean value) {
        // Repaints only on an actual change, so repeated calls with the same value cost nothing.
        if (recognitionRunning != value) {
            recognitionRunning = value;
            repaint();
        }
    }

    @Override
    public void paint(Graphics g) {
        // Lets JComponent paint its children and border before the tree is drawn on top.
        super.paint(g);

        // This state wins even when a root is set, so drawNode is not rebuilt while recognition
        // runs.
        if (recognitionRunning) {
            //draw 'Recognizing...' label 
            g.drawString("Recognizing...", 10, 20);
            return;
        } else if (root == null) {
            //nothing to paint
            return;
        }
        
        // Drawing origin; sy = 2 leaves a small top margin, and both values also feed the size
        // computed in the callback.
        int sx = 0;
        int sy = 2;
        

        // Builds the display tree once per setRoot; later repaints reuse it.
        if (drawNode == null) {
        	drawNode = computeNode(root);
        	
        	// The size change and revalidate run after the current paint returns instead of
        	// relaying out in the middle of painting.
        	SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// setRoot may have dropped the tree since; its next paint resizes again
					if (drawNode == null) return;
					//readjust size
		    	    ExprNode.Metrics m = drawNode.getMetrics(g);
		    	    // The +1 matches the fill width below. Example: width 80.6 gives 81, so
		    	    // max(100, 81) keeps 100; height 70 gives 2 + 70 = 72, above the 60 minimum.
		    	    // The status line drawn under the tree adds STATUS_HEIGHT.
		    	    setPreferredSize(new Dimension(
		    	    		Math.max(MIN_WIDTH, sx + (int) m.width + 1),
		    	    		Math.max(MIN_HEIGHT, sy + (int) m.height
		    	    				+ (expectedResult != null ? STATUS_HEIGHT : 0))));
		    	    // Makes the parent lay out again with the new preferred size, which in turn
		    	    // repaints.
		    	    revalidate();
				}
			});
        	
        }
        
        // Taken before painting so the status line can compare it with expectedResult.
        String asText = drawNode.toText();

        // Font and colour are saved here and put back after the tree, so the status line uses the
        // caller's settings.
        Font font = g.getFont();
        g.setFont(exprFont);
        Color color = g.getColor();
        g.setColor(ExprPanel.BACKGROUND_COLOR);
        // Measured with exprFont already set, so the metrics match the glyphs that are drawn.
        ExprNode.Metrics m = drawNode.getMetrics(g);
        // The +1 covers the fraction lost by the int cast, e.g. width 80.6 fills 81 pixels.
        g.fillRect(sx, sy, (int)m.width + 1, (int)m.height);
        g.setColor(Color.BLACK);

        
        
        // Nodes are painted from a baseline, so the top offset adds the baseline, e.g. sy 2 plus
        // baseline 18 draws at y = 20.
        drawNode.paint(g, sx, sy + (int)m.baseLine);
        
        g.setColor(color);
        g.setFont(font);
        
        if (expectedResult != null) {
        	// Exact string match; any difference in spacing or case counts as failed.
        	String status = expectedResult.equals(asText) ? "recognized" : "failed"; 
        	// Baseline 14 below the tree's bottom, inside the STATUS_HEIGHT reserved by the
        	// resize.
        	g.drawString(status, sx, sy + (int)m.height + 14);
        }
    }
   
    /**
     * Computes the node recursively
     * @param node
     * @return
     */
    public static ExprNode computeNode(DerivationNode node) {
    	/*
    	 * Variable handling
    	 */
    	if (node.variable instanceof Terminal) {
    		// Terminals end the recursion and are shown as their own id.
    		String id = node.variable.getId();
    		return new ExprNode.Variable(id);
    	}
    	
    	
    	/*
    	 * Special handling of single node chain
    	 */
    	if (node.production.getType() == Production.SINGLE) {
    		// A SINGLE production has one child, so chains of them collapse and leave no display
    		// node of their own.
    		return computeNode(node.child_one.findDerivationNode(node.production.getRightSide_1()));
    	}
    	
    	
    	// The remaining cases switch on the grammar's nonterminal names.
    	String id 		= node.variable.getId();
    			
    	/*
    	 * Binary operator
    	 */
    	if ("BinaryOperation".equals(id) || "Equality".equals(id)) {
    		// Shape is right-nested: child_one is the left operand, and child_two is a node whose
    		// two children are the operator and the right operand.
    		DerivationNode left 	= node.child_one.findDerivationNode(node.production.getRightSide_1());
    		DerivationNode opright 	= node.child_two.findDerivationNode(node.production.getRightSide_2());

    		DerivationNode op 		= opright.child_one.findDerivationNode(opright.production.getRightSide_1());
    		DerivationNode right 	= opright.child_two.findDerivationNode(opright.production.getRightSide_2());
    		
    		ExprNode leftNode 	= computeNode(left);
    		ExprNode opNode		= computeNode(op);
    		ExprNode rightNode 	= computeNode(right);
    		
    		return new ExprNode.BinaryOperator(leftNode, opNode, rightNode);
    		

    	}
    	/*
    	 * Fractions
    	 */
    	else if ("Fract".equals(id)) {
    		// child_two holds the line and the denominator; only its child_two is used, so the
    		// fraction line's subtree is skipped.
    		DerivationNode up	 	= node.child_one.findDerivationNode(node.production.getRightSide_1());
    		DerivationNode linedown 	= node.child_two.findDerivationNode(node.production.getRightSide_2());
    		DerivationNode down = linedown.child_two.findDerivationNode(linedown.production.getRightSide_2());
    		
    		ExprNode upNode 	= computeNode(up);
    		ExprNode downNode	= computeNode(down);
    		
    		return new ExprNode.Fraction(upNode, downNode);
    	}
    	/*
    	 * Numbers
    	 */
    	else if ("Number".equals(id)) {
    		// Digits form a right-recursive chain: each level's child_one is a digit node whose
    		// child_one terminal id is appended, and a SINGLE level ends it. For "42", level one
    		// appends 4 and follows child_two, and level two (SINGLE) appends 2.
    		DerivationNode n = node;
    		StringBuffer buf = new StringBuffer();
    		while (n != null) {
    			DerivationNode digit = n.child_one.findDerivationNode(n.production.getRightSide_1());
    			buf.append(digit.child_one.findDerivationNode(digit.production.getRightSide_1()).variable.getId());

    			if (n.production.getType() == Production.SINGLE) {
    				n = null;
    			} else {
    				n = n.child_two.findDerivationNode(n.production.getRightSide_2());
    			}
    		}
    		return new ExprNode.Variable(buf.toString());
    	}
    	/*
    	 * Help brackets
    	 */
    	else if (id.startsWith("Brackets") || "BinomialCoeff".equals(id) || "AbsoluteValue".equals(id)) {
    		
    		DerivationNode left 	= node.child_one.findDerivationNode(node.production.getRightSide_1());
    		DerivationNode exprright 	= node.child_two.findDerivationNode(node.production.getRightSide_2());

    		DerivationNode expr 		= exprright.child_one.findDerivationNode(exprright.production.getRightSide_1());
    		DerivationNode right 	= exprright.child_two.findDerivationNode(exprright.production.getRightSide_2());
    		
    		ExprNode leftNode 	= computeNode(left);
    		ExprNode exprNode		= computeNode(expr);
    		ExprNode rightNode 	= computeNode(right);
    		
    		return new ExprNode.Brackets(leftNode, exprNode, rightNode);
    	}
    	/*
    	 * Misc
    	 */
    	else if ("Equals".equals(id)) {
    		return new ExprNode.Variable("=");
    	}
    	/*
    	 * Sums
    	 */
    	else if ("Sum".equals(id) || "Prod".equals(id) || "Limit".equals(id)) {
    		// kind and the two names drive one shared walk; a limit's sign name never matches, so
    		// a limit is either simple or takes the bounded branch.
    		ExprNode.BigOperator.Kind kind; 
    		String strSimple, strSign; //this is a bit hard-coded - if the search names for Simple or Sign 
    							       //change you need to touch this code
    		if ("Sum".equals(id)) {
    			kind		= ExprNode.BigOperator.Kind.SUM;
    			strSimple	= "SumSimple";
    			strSign		= "SumSign";
    		} else if ("Prod".equals(id)) {
    			kind		= ExprNode.BigOperator.Kind.PRODUCT;
    			strSimple	= "ProdSimple";
    			strSign		= "ProductSign";
    		} else {
    			kind		= ExprNode.BigOperator.Kind.LIMIT;
    			strSimple	= "LimExpr";
    			strSign		= "<cannot_match>";
    		}
    		
    		DerivationNode sumNode = node.child_one.findDerivationNode(node.production.getRightSide_1());
    		DerivationNode argNode = node.child_two.findDerivationNode(node.production.getRightSide_2());
    		
    		DerivationNode up	= null;
    		DerivationNode down	= null;
    		
    		// Three shapes: the simple form carries only a lower bound in child_two, a bare sign
    		// has no bounds, and any other node has the upper bound in child_one and a pair whose
    		// child_two is the lower bound.
    		if (sumNode.variable.getId().equals(strSimple)) {
				//lower bound
				down = sumNode.child_two.findDerivationNode(sumNode.production.getRightSide_2());
			} else if (sumNode.variable.getId().equals(strSign)) {
				//nothing
			} else {
				up = sumNode.child_one.findDerivationNode(sumNode.production.getRightSide_1());
				DerivationNode sumdown = sumNode.child_two.findDerivationNode(sumNode.production.getRightSide_2());
				down = sumdown.child_two.findDerivationNode(sumdown.production.getRightSide_2());
			}
    		
    		// Missing bounds reach BigOperator as null instead of an empty node.
    		ExprNode upNode 	= up != null ? computeNode(up) : null;
    		ExprNode downNode	= down != null ? computeNode(down) : null;
    		ExprNode aNode		= computeNode(argNode);
    		
    		return new ExprNode.BigOperator(kind, upNode, downNode, aNode);

    	} 
    	/*
    	 * Integrals
    	 */
    	else if ("Integral".equals(id)) {
    		DerivationNode intNode = node.child_one.findDerivationNode(node.production.getRightSide_1());
    		DerivationNode argNode = node.child_two.findDerivationNode(node.production.getRightSide_2());
    		
    		DerivationNode exprNode = null;
    		
    		// Two children mean integrand then suffix; with only child_one there is no integrand,
    		// and aNode becomes null below.
    		if (argNode.child_two != null) {
    			//get Expr
    			exprNode = argNode.child_one.findDerivationNode(argNode.production.getRightSide_1());
    		}
    		
    		DerivationNode suffixNode = null;
    		
    		if (argNode.child_two != null) {
    			suffixNode = argNode.child_two.findDerivationNode(argNode.production.getRightSide_2());
    		} else {
    			suffixNode = argNode.child_one.findDerivationNode(argNode.production.getRightSide_1());
    		}
    		
    		// Suffix splits into the differential sign (child_one) and the integration variable
    		// (child_two).
    		DerivationNode deltaNode 	= suffixNode.child_one.findDerivationNode(suffixNode.production.getRightSide_1());
    		DerivationNode varNode 	= suffixNode.child_two.findDerivationNode(suffixNode.production.getRightSide_2());
    		
    		/*
    		 * Lower/upper bounds
    		 */
    		DerivationNode up		= null;
    		DerivationNode down		= null;
    		// Only an IntPart node carries bounds; any other integral node leaves both null.
    		if (intNode.variable.getId().equals("IntPart")) {
    			DerivationNode temp	= intNode.child_one.findDerivationNode(intNode.production.getRightSide_1());
    			
    			// A bare IntSign first child means the second child is the lower bound alone.
    			if (temp.variable.getId().equals("IntSign")) {
    				//we got a lower bound only
    				down		= intNode.child_two.findDerivationNode(intNode.production.getRightSide_2());
    			} else {
    				//lower and upper bound
    				up	= temp;
    				DerivationNode intLower	= intNode.child_two.findDerivationNode(intNode.production.getRightSide_2());
    				down		= intLower.child_two.findDerivationNode(intLower.production.getRightSide_2());
    			}
    		}
    		
    		ExprNode upNode 	= up != null ? computeNode(up) : null;
    		ExprNode downNode	= down != null ? computeNode(down) : null;
    		ExprNode aNode		= exprNode != null ? computeNode(exprNode) : null;
    		ExprNode dNode		= computeNode(deltaNode);
    		ExprNode vNode		= computeNode(varNode);
    		
    		return new ExprNode.Integral(upNode, downNode, aNode, dNode, vNode);
    	}
    	/*
    	 * sqrt
    	 */
    	else if ("Sqrt".equals(id)) {
    		// Only child_two, the radicand, is kept; child_one is not turned into a display node.
    		DerivationNode argNode = node.child_two.findDerivationNode(node.production.getRightSide_2());
    		ExprNode aNode		= computeNode(argNode);
			return new ExprNode.Sqrt(aNode);
    	}
    	/*
    	 * Named function
    	 */
    	else if ("NamedFunction".equals(id)) {
    		DerivationNode argNode = node.child_two.findDerivationNode(node.production.getRightSide_2());
    		ExprNode aNode		= computeNode(argNode);
    		
    		StringBuffer buf = new StringBuffer();

    		DerivationNode nameNode = node.child_one.findDerivationNode(node.production.getRightSide_1());
    		
    		// A LogBase name is shown as a vertical pair of base and argument, not as a
    		// spelled-out name.
    		DerivationNode n = nameNode.child_one.findDerivationNode(nameNode.production.getRightSide_1());
    		
    		if (n != null && n.variable.getId().equals("LogBase")) {
    			return new ExprNode.GenericVertical(computeNode(n), aNode);
    		}
			
    		// The name is read like Number: each level adds its letter's id, until a SINGLE level
    		// or a terminal, whose id is added last.
    		while (n != null) {
    			if (n.variable instanceof Terminal) {
    				/*
    				 *  this covers 2 cases:
    				 *  - the function contain numbers (like log2)
    				 *  - the name got overly generalized during training
    				 *    (and now matches any char - this can happen if
    				 *    the root node is a terminal)
    				 */
    				buf.append(n.variable.getId());
    				break;
    			} else {
    				DerivationNode letter = n.child_one.findDerivationNode(n.production.getRightSide_1());
    				buf.append(letter.variable.getId());
    			}
    			
				if (n.production.getType() == Production.SINGLE) {
					n = null;
				} else {
					n = n.child_two.findDerivationNode(n.production.getRightSide_2());
				}
    		}
    		
    		return new ExprNode.Function(new ExprNode.Variable(buf.toString()), aNode);
    	} 
    	
    	
    	/*
    	 * Generic binary node (used for +, -, ...)
    	 */
    	DerivationNode leftNode 	= node.child_one.findDerivationNode(node.production.getRightSide_1());
		DerivationNode rightNode 	= node.child_two.findDerivationNode(node.production.getRightSide_2());
		
		ExprNode aNode	= computeNode(leftNode);
		ExprNode bNode 	= computeNode(rightNode);
		
		if (node.production.getType() == Production.HORIZONTAL) {
			return new ExprNode.GenericHorizontal(aNode, bNode);
		} else if (node.production.getType() == Production.SUB_SCRIPT) {
			return new ExprNode.Subscript(aNode, bNode);
		} else if (node.production.getType() == Production.SUPER_SCRIPT) {
			return new ExprNode.PowerTo(aNode, bNode);
		} else {
			// Any production type not listed above is laid out vertically.
			return new ExprNode.GenericVertical(aNode, bNode);
		}
    }
}
