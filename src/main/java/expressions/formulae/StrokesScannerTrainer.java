/*
 * Runs the normal stroke scan and then forces the annotated terminals into the result for
 * training. Each annotation that names a grammar terminal gives a stroke set, whose segment is
 * found or created. The annotated terminal node is then added or, for a letter or digit, given a
 * penalty below every other letter or digit node on that segment. Added and changed nodes are
 * printed together with the classifier's fresh results for the same strokes.
 */
package expressions.formulae;

import expressions.Pattern;
import expressions.Rectangle;
import expressions.Stroke;
import expressions.trainer.AnnotationLine;
import expressions.trainer.Annotations;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.wizard.Wizard;

public class StrokesScannerTrainer extends StrokesScanner {
    private Annotations annosMain;
    private Vector[] merlinStrokes;

    public StrokesScannerTrainer(Recognizer recognizer, Annotations annosMain) {
        super(recognizer);
        this.annosMain = annosMain;
    }
    
    public void detectTerminals() {
        // Must run first: it loads pattern and segments from the recognizer and fills them with
        // the classifier's candidates, which this pass then adjusts.
        super.detectTerminals();
        
        merlinStrokes = getMerlinStrokes();
        Vector<Stroke> strokes = pattern.getStrokes();
        int length = strokes.size();
        Stroke[] patternStrokes = new Stroke[length];
        int index = 0;
        for (Stroke stroke : strokes) {
            patternStrokes[index++] = stroke;
        }
        
        for (AnnotationLine anno : annosMain.getAnnotations()) {
            // Only a terminal's line lists strokes; a nonterminal's lists annotation ids.
            if (grammar.getTerminal(anno.label) == null) continue;
            Pattern pat = new Pattern();
            int size = anno.getElements().size();
            int[] nums = new int[size];
            int counter = 0;
            // Each element is a stroke index and must be below the stroke count, or the array
            // access throws.
            for (Integer x : anno.getElements()) {
                pat.addStroke(patternStrokes[x]);
                nums[counter] = x;
                counter++;
            }
            add(anno.label, pat.getBoundingBox(), pat.getPointsCount(), nums);
        }     
    }
    
    private void add(String id, Rectangle rect, int pointsCount, int[] nums) {
        Terminal term = grammar.getTerminal(id);
        if (term == null)
            return;
        // Letters and digits widen refWidth and refHeight, as in the scanner.
        boolean isVariable = isVariable(id);
        if (isVariable) {
            if (refWidth < rect.width)
                refWidth = rect.width;
            if (refHeight < rect.height)
                refHeight = rect.height;
        }
        boolean isNumber = isNumber(id);
        if (isNumber) {
            if (refWidth < rect.width)
                refWidth = rect.width;
            if (refHeight < rect.height)
                refHeight = rect.height;
        }
        
        // The key holds every annotated stroke, so annotations are not limited to three strokes.
        BitSet bits = new BitSet();
        for (int x = 0; x < nums.length; x++) {
            bits.set(nums[x]);
        }
        Segment seg = segments.getSegment(bits);
        if (seg == null) {
            seg = new Segment(rect, bits, segments);
            segments.add(seg);
            boolean isLine = "line".equals(id);
            boolean isBracket = isBracket(id);
            // Only the id "line" and bracket ids keep a new segment out of the terminal trees.
            if (isLine == false && ! isBracket) {
                segments.storeTerminalSegment(seg);
            }              
        }
        DerivationNode foundNode = null;
        double bestPenalty = Double.POSITIVE_INFINITY; 
        // Looks for a node with the annotated id, and for the lowest penalty among the other
        // letter or digit terminal nodes; bestPenalty stays infinite if there are none.
        Iterator iter = seg.getDerivationNodes().iterator();
        while (iter.hasNext()) {
            DerivationNode node = (DerivationNode)
                                  ((Map.Entry)iter.next()).getValue();
            if(node.variable instanceof Terminal == false)
                continue;
            String nodeId = node.variable.getId();
            if (id.equals(nodeId)) {
                foundNode = node;
            } else if (isVariable(nodeId) || isNumber(nodeId)) {
                if (node.penalty < bestPenalty) {
                    bestPenalty = node.penalty;
                }
            }
        }
        if (foundNode == null) {
            // A new node costs as much as a result right at the threshold: with 100 points that is
            // 25.0. If a competing letter has 20, a letter or digit node gets 0.9 * 20 = 18
            // instead. With no competitor, bestPenalty is infinite and 25.0 stands.
            double penalty = computePenalty(DISTANCE_TRESHOLD, rect,
                                             pointsCount);
            if ((isVariable || isNumber) && penalty >= bestPenalty)
                penalty = 0.9 * bestPenalty;
            seg.addDerivationNode(term, penalty, grammar);
            MPattern mpat = new MPattern();
            for (int x = 0; x < nums.length; x++) {
                mpat.addStroke(merlinStrokes[nums[x]]);
            }            
            System.out.print("ID:" + id + " " + bits + " pen: " + penalty +
                             " <ADD> ");
            Wizard.Result[] results = classifier.recognize(mpat);
            for(int x = 0; x < results.length; x++) {
                System.out.print(results[x].id + " " + results[x].distance +
                                 ", ");
            }
            System.out.println();
        } else if ((isVariable || isNumber) && foundNode.penalty >= bestPenalty) {
            foundNode.penalty = 0.9 * bestPenalty;
            seg.updateSingleProductions(foundNode.variable,
                                        recognizer.getGrammar(),
                                        foundNode.penalty,
                                        foundNode.center_x, foundNode.center_y); 
            MPattern mpat = new MPattern();
            for (int x = 0; x < nums.length; x++) {
                mpat.addStroke(merlinStrokes[nums[x]]);
            }            
            System.out.print("ID:" + id + " " + bits + " pen: " + foundNode.penalty +
                             " <CHNG> ");
            Wizard.Result[] results = classifier.recognize(mpat);
            for(int x = 0; x < results.length; x++) {
                System.out.print(results[x].id + " " + results[x].distance +
                                 ", ");
            }
            System.out.println();
        }
        
    }
}
