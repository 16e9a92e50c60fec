package expressions.formulae;

import expressions.Rectangle;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a set of strokes that are grouped together for recognition. 
 * Contains a BitSet that uniquely identifies all strokes in the group, as well as the set 
 * of symbols and subexpressions (i.e. DerivationNode objects) that this group can be 
 * successfully parsed to.
 */
public class Segment
{

// INSTANCE VARIABLES:
    
    public int top, left;          
    
    public int width, height;    

    public BitSet strokeBitSet;     

    public SegmentsCollection segments;

    /**
     * Nodes are keyed by variable id, so each variable has at most one node per segment, the
     * lowest-penalty one found so far.
     */
    private Map derivationNodes=new HashMap();

    /**
     * This holds the best axiom derivation of this segment other than the one stored in
     * derivationNodes.
     */
    public DerivationNode secondaryAxiomNode = null;
    
// INSTANCE CONTRUCTORS:    
    
    public Segment(int top, int left, int width, int height, BitSet bits, SegmentsCollection segments)
    {
        this.top=top; 
        this.left=left;
        this.width=width;
        this.height=height;
        strokeBitSet=bits;
        this.segments=segments;
    }

    public Segment(Rectangle rect, BitSet bits, SegmentsCollection segments)
    {
        this.top=rect.top; 
        this.left=rect.left;
        this.width=rect.width;
        this.height=rect.height;
        strokeBitSet=bits;
        this.segments=segments;
    }

// DERIVATION NODE MANAGEMENT METHODS:      

    // add a DerivationNode without notifying the segments collection
    public void addDerivationNode(DerivationNode node)
    {
        String id=node.variable.getId();
        
        // Unlike the private overload, this one does not call segments.derivationNodeAdded, so the
        // collection is not told about the node.
        derivationNodes.put(id, node); 
    }

    // add a DerivationNode from the terminal
    public void addDerivationNode(Terminal terminal, double penalty, Grammar grammar)
    {
        String id=terminal.getId(); 
        
        // Centers are relative to the segment's top-left corner. A terminal is centered in its
        // box.
        int cx=width/2;
        int cy=height/2;

        DerivationNode node=new DerivationNode(null, penalty, terminal, this, null, null, cx, cy);
        addDerivationNode(id, node);

        checkSingleProductions(terminal, grammar, penalty, cx, cy);
    }
        
    // check if a new derivation node should be added to this segment:
    public void checkNewDerivationNode(Production prod, Segment s1, Segment s2, double penalty, Grammar grammar, int cx, int cy)
    { 
    	
        String id=prod.leftSide.getId();
        DerivationNode cur=(DerivationNode)derivationNodes.get(id);
        
        // An equal or higher penalty never replaces the stored node. For the axiom it may still
        // become the secondary node.
        if(cur==null) {
            DerivationNode node=new DerivationNode(prod, penalty, prod.leftSide, this, s1, s2, cx, cy);
            addDerivationNode(id, node);
            checkSingleProductions(prod.leftSide, grammar, penalty, cx, cy);
        } else if(cur.penalty>penalty) {
        	DerivationNode newNode=new DerivationNode(prod, penalty, prod.leftSide, this, s1, s2, cx, cy);
        	// The node is updated in place rather than replaced in the map, so segments and
        	// parents that already refer to it see the better derivation. Nodes reached through
        	// single productions are then re-derived.
        	changeDerivationNode(cur, newNode);
            updateSingleProductions(prod.leftSide, grammar, penalty, cx, cy); 
            
        } else if (prod.leftSide.getId().equals(segments.getAxiomId())) {
            if (secondaryAxiomNode == null || secondaryAxiomNode.penalty > penalty) {
                secondaryAxiomNode = new DerivationNode(prod, penalty, prod.leftSide, this, s1, s2, cx, cy);
            }
        }
    }   

    // There is at most 1 derivation node of any type 
    // (i.e. with the same left side variable) in this Segment at the same time.
    public Collection getDerivationNodes()
    {
        return derivationNodes.entrySet();
    }

    public DerivationNode findDerivationNode(Variable var)
    {
        return (DerivationNode)derivationNodes.get(var.getId());
    }

    // add single productions for the new node
    private void checkSingleProductions(Variable var, Grammar grammar, double penalty, int cx, int cy)
    {
        // Type 2 single productions chain, so each newly derived variable is checked again
        // recursively. A variable that already has a node with an equal or lower penalty stops the
        // chain.
        for(int x=0; x<grammar.productions.length; x++) { 

            if((grammar.productions[x].getType()==Production.SINGLE) && 
               (grammar.productions[x].getRightSide_1().getId().equals(var.getId()))) {
                
                NonTerminal nt=grammar.productions[x].getLeftSide();
                DerivationNode node=(DerivationNode)derivationNodes.get((nt.getId()));
                if(node==null) {
                    node=new DerivationNode(grammar.productions[x], penalty, nt, this, this, null, cx, cy);
                    addDerivationNode(nt.getId(), node);
                    checkSingleProductions(nt, grammar, penalty, cx, cy);
                } else if(node.penalty>penalty){
                    DerivationNode newNode=new DerivationNode(grammar.productions[x], penalty, nt, this, this, null, cx, cy);
                    changeDerivationNode(node, newNode);
                    updateSingleProductions(grammar.productions[x].leftSide, grammar, penalty, cx, cy);
                } else if (nt.getId().equals(segments.getAxiomId())) {
                    if (secondaryAxiomNode == null || secondaryAxiomNode.penalty > penalty) {
                        secondaryAxiomNode = new DerivationNode(grammar.productions[x], penalty, nt, this, this, null, cx, cy);
                    }
                }
            }
        }
    } 
 
    // recursively update the single productions for this Segment, after the DerivationNode representing var has been updated
    public void updateSingleProductions(Variable var, Grammar grammar, double penalty, int cx, int cy)
    { 
        for(int x=0; x<grammar.productions.length; x++) {
                         
            if((grammar.productions[x].getType()==Production.SINGLE) && 
               (grammar.productions[x].getRightSide_1().getId().equals(var.getId()))) {                                                               
                NonTerminal nt=grammar.productions[x].getLeftSide();
                
                DerivationNode node=(DerivationNode)derivationNodes.get((nt.getId()));

                // The node is expected to exist already, because it was created by
                // checkSingleProductions when var was first derived in this segment.
                // Only an improved node passes the improvement on, so a cycle of single
                // productions ends.
                if(node.penalty>penalty) {
                    DerivationNode newNode=new DerivationNode(grammar.productions[x], penalty, nt, this, this, null, cx, cy);
                    changeDerivationNode(node, newNode);
                    updateSingleProductions(nt, grammar, penalty, cx, cy);
                } else if (nt.getId().equals(segments.getAxiomId())) {
                    if (secondaryAxiomNode == null || secondaryAxiomNode.penalty > penalty) {
                        secondaryAxiomNode = new DerivationNode(grammar.productions[x], penalty, nt, this, this, null, cx, cy);
                    }
                }
            }
        }
    } 

    // stores the derivation node and notifies the segments collection about it
    private void addDerivationNode(String id, DerivationNode node)
    {
        derivationNodes.put(id, node);
        segments.derivationNodeAdded(node);
    }

    // copies newNode's data into node, keeping the old axiom derivation as the secondary one,
    // and notifies the segments collection
    private void changeDerivationNode(DerivationNode node, DerivationNode newNode)
    {     
        // Before an axiom node is overwritten, its previous derivation is kept as the secondary
        // one.
        if(node.variable.getId().equals(segments.getAxiomId())) {
            secondaryAxiomNode = new DerivationNode(node.production, node.penalty, node.variable, node.segment, node.child_one, node.child_two, node.center_x, node.center_y);
        }
        
    	node.child_one=newNode.child_one;
        node.child_two=newNode.child_two;        
        node.penalty=newNode.penalty;
        node.production=newNode.production;
        node.variable=newNode.variable;
        node.center_x=newNode.center_x;
        node.center_y=newNode.center_y;

        // The collection is notified again, so the improved node is processed once more and can
        // combine with its neighbours.
        segments.derivationNodeAdded(node);	
    }

}
