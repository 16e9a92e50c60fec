/*
 * Proposes terminal symbols for groups of handwritten strokes and records them as derivation nodes
 * on segments of the shared SegmentsCollection. A neighbourhood graph links each stroke to nearby
 * strokes with a higher index. Each stroke alone, each stroke with a neighbour, and each such pair
 * extended by a neighbour of the second stroke are sent to the classifier. Single strokes classed
 * as lines are collected, and every pair of them is then rechecked, keeping only "=" results.
 * refWidth and refHeight track the largest box of any accepted letter or digit.
 */
package expressions.formulae;

import expressions.Pattern;
import expressions.Point;
import expressions.Rectangle;
import expressions.Stroke;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.wizard.Wizard;

public class StrokesScanner extends TerminalScanner {
    /**
     * Classifier results with a distance at or above this are ignored; the trainer also uses it as
     * the distance for the nodes it adds.
     */
    public static final int DISTANCE_TRESHOLD = 600;    

    private static Set bracketNames = new HashSet();

    static {
        bracketNames.add("(");   bracketNames.add(")"); 
        bracketNames.add("(sqare");   bracketNames.add(")sqare"); 
        bracketNames.add("{");   bracketNames.add("}"); 
    }

    /**
     * Largest box width and height of accepted single-letter or digit results; detectTerminals
     * does not reset them, so they keep the maximum over every run since construction.
     */
    protected int refWidth = 0;
    protected int refHeight = 0;

    private long ocrTime;
    private int ocrRequestsCount;
    /**
     * Indices of single strokes whose new segment came from an accepted "line" or "-" result;
     * check fills it and the "=" pass reads it.
     */
    private Set<Integer> lines = new HashSet<Integer>();

    public StrokesScanner(Recognizer recognizer) {
        super(recognizer);
    }
    
    public int getRefWidth() {
        return refWidth;
    }
    
    public int getRefHeight() {
        return refHeight;
    }
    
    public void detectTerminals() {
        ocrTime = 0;
        ocrRequestsCount = 0;
        // Pattern and segments are read again from the recognizer, so each run works on its
        // current state. lines is cleared so the "=" pass sees only this run's strokes.
        pattern = recognizer.getPattern();
        segments = recognizer.getSegments();
        lines.clear();
        
        Vector[] merlinStrokes = getMerlinStrokes();
        Vector<Stroke> strokes = pattern.getStrokes();
        int length = strokes.size();
        Stroke[] patternStrokes = new Stroke[length];
        int index = 0;
        for (Stroke stroke : strokes) {
            patternStrokes[index++] = stroke;
        }
        Vertex[] vertices = new Vertex[length];
        for (int x = 0; x < length; x++) {
            vertices[x] = new Vertex(patternStrokes[x], x);
        }        
        // Edges are stored only from the lower to the higher index, so pairs come out as x <
        // v.index and triples as x < v.index < v2.index. Each stroke set is therefore sent at most
        // once here, and the first and third strokes of a triple need not be neighbours.
        for (int x = 0; x < length; x++) {
            Vertex v = vertices[x];
            for (int y = x + 1; y < length; y++) {
                if (isNeighbour(v, vertices[y]))
                    v.neighbours.add(vertices[y]);
            }
        }
        for (int x = 0; x < length; x++) {
            // single stroke            

            MPattern mpat = new MPattern();
            // The classifier gets point vectors, while the bounding box and point count come from
            // a Pattern built from the same strokes.
            mpat.addStroke(merlinStrokes[x]);
            Pattern pat = new Pattern();
            pat.addStroke(patternStrokes[x]);
            check(mpat, pat.getBoundingBox(), pat.getPointsCount(),
                  x, -1, -1, false);
             
            for (Vertex v: vertices[x].neighbours) {
                // pair of strokes
                
                mpat = new MPattern();
                mpat.addStroke(merlinStrokes[x]);
                mpat.addStroke(merlinStrokes[v.index]);
                pat = new Pattern();
                pat.addStroke(patternStrokes[x]);
                pat.addStroke(patternStrokes[v.index]); 
                check(mpat, pat.getBoundingBox(), pat.getPointsCount(), x, v.index, -1, false);
                 
                for (Vertex v2: vertices[v.index].neighbours) {
                    // triple of strokes
                    
                    mpat = new MPattern();
                    mpat.addStroke(merlinStrokes[x]);
                    mpat.addStroke(merlinStrokes[v.index]);
                    mpat.addStroke(merlinStrokes[v2.index]);
                    pat = new Pattern();
                    pat.addStroke(patternStrokes[x]);
                    pat.addStroke(patternStrokes[v.index]);
                    pat.addStroke(patternStrokes[v2.index]);
                    check(mpat, pat.getBoundingBox(), pat.getPointsCount(),
                          x, v.index, v2.index, false);
                }
            }
        }
        // Every pair of collected line strokes is tested as "="; the pairs need not be neighbours,
        // and a pair may already have a segment from the loop above.
        int size = lines.size();
        java.util.List linesList = new ArrayList(lines);
        for (int x = 0; x < size; x++) {
            for (int y = x + 1; y < size; y++) {
                int i1 = (Integer)linesList.get(x);
                int i2 = (Integer)linesList.get(y);
                // The swap puts the pair in ascending order, so the strokes reach the classifier
                // in index order, as in the main loop.
                if (i1 > i2) {
                    int temp = i1;
                    i1 = i2;
                    i2 = temp;
                }
                MPattern mpat = new MPattern();
                mpat.addStroke(merlinStrokes[i1]);
                mpat.addStroke(merlinStrokes[i2]);
                Pattern pat = new Pattern();
                pat.addStroke(patternStrokes[i1]);
                pat.addStroke(patternStrokes[i2]);

                Rectangle rect = pat.getBoundingBox();

                check(mpat, rect, pat.getPointsCount(), i1, i2, -1, true);
            }
        }                 
    }
  
    /**
     * Penalty grows with classifier distance and stroke point count: a distance of 600 over 100
     * points gives 600/2400*100 = 25.0.
     */
    public double computePenalty(int dist, Rectangle rect, int pointsCount) {
        return (double)dist/2400* pointsCount;
    }

    // isEqualsChecking is true when a pair of line strokes is checked
    // for being "="; then only "=" results are accepted
    private void check(MPattern mpat, Rectangle rect, int pointsCount, 
                       int i1, int i2, int i3, boolean isEqualsChecking) {
        long time = System.currentTimeMillis();
        Wizard.Result[] results = classifier.recognize(mpat);
        ocrTime += System.currentTimeMillis()-time;
        ocrRequestsCount++;
        boolean variableRecognized = false;
        // Each result under the threshold whose id is a grammar terminal becomes a derivation
        // node. Only the first letter result is kept, and the "=" pass accepts only "=".
        for (int x = 0; x < results.length; x++) {
            if (results[x].distance < DISTANCE_TRESHOLD) {
                Terminal term = grammar.getTerminal(results[x].id);
                if (term != null &&
                    (isEqualsChecking == false || "=".equals(results[x].id))) {
                    boolean isVariable = isVariable(results[x].id);
                    if (isVariable) {
                        // Later letter results for the same stroke set are skipped, so at most one
                        // letter node is added per call.
                        if (variableRecognized) {
                            continue;
                        } else {
                            variableRecognized = true;
                            if (refWidth < rect.width)
                                refWidth = rect.width;
                            if (refHeight < rect.height)
                                refHeight = rect.height;
                        }
                    }
                    boolean isNumber = isNumber(results[x].id);
                    if (isNumber) {
                        if (refWidth < rect.width)
                            refWidth = rect.width;
                        if (refHeight < rect.height)
                            refHeight = rect.height;
                    }
                    
                    // The segment key holds one to three stroke indices; i3 counts only when i2 is
                    // set.
                    BitSet bits = new BitSet();
                    bits.set(i1);
                    if (i2 >= 0) {
                        bits.set(i2);
                        if (i3 >= 0)
                            bits.set(i3);
                    }
                    // Stroke sets are shared: an existing segment for these bits gets the new node
                    // instead of a duplicate segment.
                    Segment seg = segments.getSegment(bits);
                    if (seg == null) {
                        seg = new Segment(rect, bits, segments);
                        segments.add(seg);
                        boolean isLine = false;
                        boolean isBracket = false;
                        for (int i = 0; i < results.length; i++) {
                            if ("line".equals(results[x].id) ||
                                "-".equals(results[x].id)) {
                                isLine = true;
                                break;
                            }
                            isBracket = isBracket(results[x].id);
                        }
                        // Outside the "=" pass, a line result on a single stroke queues that
                        // stroke for the "=" pass, and the line segment stays out of the terminal
                        // trees. Other segments enter the trees unless isBracket is set.
                        if (isLine && ! isEqualsChecking) {
                            if (i2 < 0) {
                                lines.add(i1);
                            }
                        } else if (! isBracket) {
                            segments.storeTerminalSegment(seg);
                        }
                    } else {
                        // In the "=" pass, a pair that already has an "=" terminal node is
                        // skipped, so the node is not added twice.
                        if (isEqualsChecking) {
                            // skip if the segment already has an "=" node
                            boolean found = false;
                            Iterator iter = seg.getDerivationNodes().iterator();
                            while (iter.hasNext()) {
                                DerivationNode node =
                                    (DerivationNode)
                                    ((Map.Entry)iter.next()).getValue();
                                    if(node.variable instanceof Terminal == false)
                                        continue;
                                String nodeId = node.variable.getId();
                                if (nodeId.equals("=")) {
                                    found = true;
                                }
                            }
                            if (found)
                                continue;
                        }
                    }
                    double penalty = computePenalty(results[x].distance, rect,
                                                    pointsCount);                            
                    seg.addDerivationNode(term, penalty, grammar);
                }
            }
        }
    }
    
    /**
     * Copies every stroke's points into a Vector of java.awt.Point, one Vector per stroke in
     * pattern order, which is the form MPattern.addStroke receives here.
     */
    protected Vector[] getMerlinStrokes() {
        Vector[] result = new Vector[pattern.getStrokes().size()];
        int x = 0;
        for (Iterator iter = pattern.getStrokes().iterator(); iter.hasNext(); x++) {
            Stroke stroke = (Stroke) iter.next();
            Vector vect = new Vector();
            for (Iterator pointIter = stroke.getPoints().iterator(); pointIter.hasNext();) {
                Point point = (Point)pointIter.next();
                vect.add(new java.awt.Point(point.x, point.y));
            }
            result[x] = vect;
        }
        return result;
    }
    
    private boolean isNeighbour(Vertex v1, Vertex v2) {
        Stroke s1 = v1.stroke;
        Stroke s2 = v2.stroke;
        
        Rectangle r1 = s1.getBoundingBox();
        Rectangle r2 = s2.getBoundingBox();
        
        // The box gap is the larger of the vertical and horizontal gaps between the two bounding
        // boxes, and it is zero on an axis where they overlap.
        int dist = Math.max(intervalDistance(r1.top, r1.top + r1.height - 1,
         r2.top, r2.top + r2.height - 1), intervalDistance(r1.left,
         r1.left + r1.width - 1, r2.left, r2.left + r2.width - 1));
        int maxSize = Math.max(Math.max(r1.height, r1.width),
         Math.max(r2.height, r2.width));
        // Both the box gap and the nearest-point estimate must be within a quarter of the largest
        // box side; with a largest side of 40, gaps up to 10 pass.
        double treshold = 0.25 * maxSize;
        
        return dist <= treshold && strokesDistance(s1, s2) <= treshold;
    }
    
    private int intervalDistance(int aLow, int aHigh, int bLow, int bHigh) {
        // Gap between inclusive intervals, zero if they overlap: [0, 9] and [15, 20] give 15 - 9 =
        // 6.
        if (aHigh < bLow)
            return bLow - aHigh;
        else if (bHigh < aLow)
            return aLow - bHigh;
        else
            return 0;            
    }
    
    private void printGraph(Vertex[] vertices) {
        System.out.println("Neighbourhood graph:");
        for (int x = 0; x < vertices.length; x++) {
            System.out.print(vertices[x].index + ">  ");
            for (Vertex v : vertices[x].neighbours) {
                System.out.print(v.index + ", ");
            }
            System.out.println();
        }
    }
    
    private int strokesDistance(Stroke s1, Stroke s2) {
        // Stays Integer.MAX_VALUE if either stroke has no points, so isNeighbour then rejects the
        // pair.
        int dist = Integer.MAX_VALUE;
        for (Point p1 : s1.getPoints()) {
            for (Point p2 : s2.getPoints()) {
                int dx = Math.abs(p1.x - p2.x);
                int dy = Math.abs(p1.y - p2.y);
                // The estimate is never below max(dx, dy), so a pair whose larger offset already
                // reaches the best distance cannot improve it.
                if (Math.max(dx, dy) >= dist)
                    continue;
                // cheap approximation of the Euclidean distance, max + min/2, avoids sqrt
                int d = dx + dy - (Math.max(dx, dy) - Math.abs(dx-dy))/2;
                // With dx 3 and dy 4 the estimate is 6.
                if (d < dist)
                    dist = d;
            }
        }
        return dist;
    }
    
    public static boolean isVariable(String id) {
        // Only a single ASCII letter counts; longer ids such as "line" do not.
        if (id.length() != 1)
            return false;
        char c = id.charAt(0);
        return ('a' <= c && c <= 'z') 
               || ('A' <= c && c <= 'Z');
    }
    public static boolean isNumber(String id) {
        // Only one digit from 0 to 9 counts as a number.
        if (id.length() != 1)
            return false;
        char c = id.charAt(0);
        return '0' <= c && c <= '9';
    }

    public static boolean isBracket(String id) {
        // Exact match against the six names in bracketNames.
        return bracketNames.contains(id);
    }
}
