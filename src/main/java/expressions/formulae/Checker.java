/*
 * Decides whether two parsed sub-expressions sit in the spatial relation a production needs, using
 * their bounding segments and a reference symbol size that callers set first. VERTICAL-typed
 * productions need B to follow A on the same line, HORIZONTAL ones need B centered below A, and
 * the remaining tests cover superscript, subscript and containment. For the first two relations, a
 * pair is accepted if either a fixed-threshold check or a check driven by the shared tolerance
 * arrays passes. compute only ever widens those arrays from example rectangles, and loadParams and
 * saveParams keep them as one number per line.
 */
package expressions.formulae;

import expressions.Rectangle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Checker {

    /**
     * Reference symbol height and width that scale most tolerances; both stay zero until set, and
     * compute divides by them, so they must be nonzero before it is called.
     */
    private int refHeight;
    private int refWidth;

    /**
     * Side-by-side tolerances: indices 0 to 2 apply when the taller segment is under 1.5 reference
     * heights, 3 to 5 otherwise; in each triple the first bounds the center offset in refHeights,
     * the second how far B may start left of A's end and the third how far right of it, both in
     * refWidths.
     */
    private double[] paramsV = new double[] {0.33, 0.3, 2.0, 1.0, 0.5, 2.0};
    /**
     * Stacked tolerances: 0 bounds the center offset as a fraction of the narrower width, 1 the
     * overlap in A-heights when B is over three times taller, 2 the overlap as a fraction of the
     * smaller height otherwise, 3 the gap below A in refHeights.
     */
    private double[] paramsH = new double[] {0.5, 2.0, 0.2, 1.0};


    public Checker() {
        loadParams();
    }

    public void setRefHeight(int value) {
        refHeight = value;
    }

    public void setRefWidth(int value) {
        refWidth = value;
    }


    /**
     * Arrays are widened in place, so later canConcat calls on this instance see the new
     * tolerances; production types other than these two are ignored.
     */
    public void compute(Rectangle rectA, Rectangle rectB, Production prod) {
        switch (prod.getType()) {
            case Production.HORIZONTAL:
                this.computeHorizontally(rectA, rectB, paramsH);
                break;
            case Production.VERTICAL:
                this.computeVertically(rectA, rectB, paramsV);
                break;
            default:
        }
    }

    /**
     * Reads six side-by-side values then four stacked ones, the order saveParams writes; a missing
     * resource or a short file throws, the exception is printed, and the arrays keep their
     * defaults or whatever was read before the failure.
     */
    public void loadParams() {
        try (InputStream is = Checker.class.getResourceAsStream("/expressions/data/params.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            for (int x = 0; x < paramsV.length; x++) {
                paramsV[x] = readDouble(reader);
            }
            for (int x = 0; x < paramsH.length; x++) {
                paramsH[x] = readDouble(reader);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void saveParams() {
        try {
            // This is the source of the classpath resource that loadParams reads, resolved
            // against the working directory; the next build copies it to the class path.
            BufferedWriter writer = new BufferedWriter(new FileWriter("src/main/resources/expressions/data/params.txt"));
            for (int x = 0; x < paramsV.length; x++) {
                writeDouble(writer, paramsV[x]);
            }
            for (int x = 0; x < paramsH.length; x++) {
                writeDouble(writer, paramsH[x]);
            }


            writer.flush();
            writer.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private double readDouble(BufferedReader reader) throws Exception {
        String line = reader.readLine();
        return Double.parseDouble(line);
    }

    /**
     * Double.toString yields text that Double.parseDouble reads back to the same value, so a save
     * and load round trip is exact.
     */
    private void writeDouble(BufferedWriter writer, double d) throws Exception {
        String line = Double.toString(d);
        writer.write(line, 0, line.length());
        writer.newLine();
    }

    public boolean canConcatVertically(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        StringBuffer bufA = new StringBuffer();
        StringBuffer bufB = new StringBuffer();
        nodeA.asString(bufA);
        nodeB.asString(bufB);

        String textA = bufA.toString();
        String textB = bufB.toString();

        if (textA.startsWith("7") && textB.endsWith("-x5") &&
            prod.toString().startsWith("BinaryOperation->Expr|OpExpr")) {
            System.out.println(textA + ", " + textB);
        }


        // Acceptance by either check is enough, so widening the tuned tolerances can only loosen
        // this test.
        if (checkVertically(nodeA, nodeB, prod)) {
            return true;
        }

        return checkVertically(nodeA, nodeB, paramsV);
    }

    /**
     * Center rows are segment top plus the node's offset, and seg_x_end is one past A's last
     * column. Example with refHeight 20, refWidth 10 and both segments 20 tall: 20 < 30, so
     * centers may differ by at most 7, and B.left must lie between seg_x_end - 3 and seg_x_end +
     * 20.
     */
    private boolean checkVertically(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        int maxHeight = Math.max(segmentA.height, segmentB.height);
        int seg_center = segmentA.top + nodeA.center_y;
        int s_center = segmentB.top + nodeB.center_y;
        int seg_x_end = segmentA.left + segmentA.width;

        if (maxHeight < 1.5 * refHeight) {
            if (Math.abs(s_center - seg_center) > refHeight * 0.35) {
                return false;
            }

            if (segmentB.left < seg_x_end - 0.3 * refWidth ||
                segmentB.left - seg_x_end > 2 * refWidth) {
                return false;
            }
        } else {
            if (Math.abs(s_center - seg_center) > refHeight) {
                return false;
            }

            if (segmentB.left < seg_x_end - 0.5 * refWidth ||
                segmentB.left - seg_x_end > 2 * refWidth) {
                return false;
            }
        }

        return true;
    }


    /**
     * Same shape as the fixed check, with each constant read from params; the paramsV defaults
     * equal those constants except the first, which is 0.33 against 0.35.
     */
    public boolean checkVertically(DerivationNode nodeA, DerivationNode nodeB, double[] params) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        int maxHeight = Math.max(segmentA.height, segmentB.height);
        int seg_center = segmentA.top + nodeA.center_y;
        int s_center = segmentB.top + nodeB.center_y;
        int seg_x_end = segmentA.left + segmentA.width;


        if (maxHeight < 1.5 * refHeight) {
            if (Math.abs(s_center - seg_center) > refHeight * params[0]) {
                return false;
            }

            if (segmentB.left < seg_x_end - params[1] * refWidth ||
                segmentB.left - seg_x_end > params[2] * refWidth) {
                return false;
            }

        } else {
            if (Math.abs(s_center - seg_center) > params[3] * refHeight) {
                return false;
            }

            if (segmentB.left < seg_x_end - params[4] * refWidth ||
                segmentB.left - seg_x_end > params[5] * refWidth) {
                return false;
            }
        }

        return true;
    }

    /**
     * Raises each tolerance of the branch the pair falls into to its measured value times 1.1,
     * never lowering one; centers are rectangle midpoints by integer halving. Example: refHeight
     * 20, short pair, centers 8 apart gives 8 / 20 * 1.1 = 0.44, replacing 0.33. At most one of
     * the overlap and gap measures is positive, so the other cannot raise a positive tolerance.
     */
    public void computeVertically(Rectangle rectA, Rectangle rectB, double[] pars) {
        int maxHeight = Math.max(rectA.height, rectB.height);

        int seg_center = rectA.top + rectA.height / 2;
        int s_center = rectB.top + rectB.height / 2;
        int seg_x_end = rectA.left + rectA.width;

        if (maxHeight < 1.5 * refHeight) {
            double parV0 = (double) Math.abs(s_center - seg_center) / refHeight * 1.1;
            if (parV0 > pars[0]) {
                pars[0] = parV0;
            }

            double parV1 = (double) (seg_x_end - rectB.left) / refWidth * 1.1;
            if (parV1 > pars[1]) {
                pars[1] = parV1;
            }

            double parV2 = (double) (rectB.left - seg_x_end) / refWidth * 1.1;
            if (parV2 > pars[2]) {
                pars[2] = parV2;
            }

        } else {
            double parV3 = (double) Math.abs(s_center - seg_center) / refHeight * 1.1;
            if (parV3 > pars[3]) {
                pars[3] = parV3;
            }

            double parV4 = (double) (seg_x_end - rectB.left) / refWidth * 1.1;
            if (parV4 > pars[4]) {
                pars[4] = parV4;
            }

            double parV5 = (double) (rectB.left - seg_x_end) / refWidth * 1.1;
            if (parV5 > pars[5]) {
                pars[5] = parV5;
            }
        }
    }

    public boolean canConcatHorizontally(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        if (checkHorizontally(nodeA, nodeB, prod)) {
            return true;
        }

        return checkHorizontally(nodeA, nodeB, paramsH);
    }

    /**
     * Tests for B lying below A. Horizontal centers must be within half the narrower width,
     * floored at refWidth. B's top may rise at most delta above A's bottom edge and fall at most
     * one refHeight below it. Example: A 10 tall and B 40 tall gives 30 < 40, so delta is 20; with
     * both 10 tall, delta is 2.
     */
    public boolean checkHorizontally(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        StringBuffer bufA = new StringBuffer();
        StringBuffer bufB = new StringBuffer();
        nodeA.asString(bufA);
        nodeB.asString(bufB);

        String textA = bufA.toString();
        String textB = bufB.toString();

        int seg_center = segmentA.left + nodeA.center_x;
        int s_center = segmentB.left + nodeB.center_x;

        int minWidth = Math.min(segmentA.width, segmentB.width);
        if (minWidth < refWidth) {
            minWidth = refWidth;
        }

        if (Math.abs(s_center - seg_center) > minWidth * 0.5) {
            return false;
        }

        int seg_y_end = segmentA.top + segmentA.height;

        double delta = 0;
        if (segmentA.height * 3 < segmentB.height) {
            delta = 2 * segmentA.height;
        } else {
            delta = 0.2 * Math.min(segmentA.height, segmentB.height);
        }

        if ((segmentB.top < seg_y_end - delta) ||
            (segmentB.top - seg_y_end > 1.0 * refHeight)) {
            return false;
        }

        return true;
    }

    /**
     * The narrower width is not floored at refWidth here, so narrow symbols get a tighter center
     * tolerance than in the fixed check.
     */
    public boolean checkHorizontally(DerivationNode nodeA, DerivationNode nodeB, double[] params) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;


        int seg_center = segmentA.left + nodeA.center_x;
        int s_center = segmentB.left + nodeB.center_x;

        int minWidth = Math.min(segmentA.width, segmentB.width);

        if (Math.abs(s_center - seg_center) > minWidth * params[0]) {
            return false;
        }

        int seg_y_end = segmentA.top + segmentA.height;

        double delta = 0;
        if (segmentA.height * 3 < segmentB.height) {
            delta = params[1] * segmentA.height;
        } else {
            delta = params[2] * Math.min(segmentA.height, segmentB.height);
        }

        if ((segmentB.top < seg_y_end - delta) ||
             (segmentB.top - seg_y_end > params[3] * refHeight)) {
            return false;
        }

        return true;
    }

    /**
     * Same widening rule as computeVertically. Index 1 or 2 is updated according to the same
     * three-times-height test that picks delta in the checks.
     */
    public void computeHorizontally(Rectangle rectA, Rectangle rectB, double[] pars) {
        int seg_center = rectA.left + rectA.width / 2;
        int s_center = rectB.left + rectB.width / 2;

        int minWidth = Math.min(rectA.width, rectB.width);

        double parH0 = (double) Math.abs(s_center - seg_center) / minWidth * 1.1;
        if (parH0 > pars[0]) {
            pars[0] = parH0;
        }

        int seg_y_end = rectA.top + rectA.height;

        if (rectA.height * 3 < rectB.height) {

            double parH1 = (double) (seg_y_end - rectB.top) / rectA.height *1.1;
            if (parH1 > pars[1]) {
                pars[1] = parH1;
            }
        } else {
            double parH2 = (double) (seg_y_end - rectB.top) / Math.min(rectA.height, rectB.height) * 1.1;
            if (parH2 > pars[2]) {
                pars[2] = parH2;
            }
        }

        double parH3 = (double)(rectB.top - seg_y_end) / refHeight *1.1;
        if (parH3 > pars[3]) {
            pars[3] = parH3;
        }
    }


    /**
     * Tests for B above and right of A. width_dist is B's left minus A's last column, so 1 means
     * touching. height_delta is A's top minus B's bottom row: B may sink below A's top by hConstr,
     * and may rise above it by 2.2 B-heights for a clearly smaller B, or by 0.7 A-heights
     * otherwise.
     */
    public boolean canConcatSuperScript(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        double wConstr = segmentA.width * 0.4;
        double hConstr = segmentA.height * 0.3;

        // Both bounds are floored by the reference size; refHeight / 2 is integer division, so 21
        // gives 10.
        if (wConstr < refWidth) {
            wConstr = refWidth;
        }

        if (hConstr < refHeight / 2) {
            hConstr = refHeight / 2;
        }

        int width_dist = segmentB.left - segmentA.left - segmentA.width + 1;
        int height_delta = segmentA.top - segmentB.top - segmentB.height + 1;

        if ((width_dist < -wConstr) ||
            (width_dist > wConstr)) {
            return false;
        }

        double constr = 0;
        if (segmentB.height < 0.87 * segmentA.height) {
            constr = 2.2 * segmentB.height;
        } else {
            constr = 0.7 * segmentA.height;
        }

        if ((height_delta < -hConstr) || (height_delta > constr)) {
            return false;
        }

        // This equals A's bottom edge minus B's bottom row, so B's bottom must sit at least 0.3
        // A-heights above A's bottom.
        int height_delta_2 = height_delta + segmentA.height;

        if (height_delta_2 <  segmentA.height * 0.3 ) {
            return false;
        }

        int width_delta = segmentB.left - segmentA.left;
        if (width_delta < 0.5 * Math.min(refWidth, segmentA.width)) {
            return false;
        }

        return true;
    }

    /**
     * Tests for B below and right of A, with no reference-size floors. height_delta is A's bottom
     * row minus B's top, so a positive value means B rises into A; it may run from -0.15 B-heights
     * to 0.55 A-heights, and B may be at most 0.8 times A's height.
     */
    public boolean canConcatSubScript(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        int width_dist = segmentB.left - segmentA.left - segmentA.width + 1;
        int height_delta = (segmentA.top + segmentA.height - 1) - segmentB.top;


        double wConstr = segmentA.width * 0.4;
        double hConstr = segmentA.height * 0.55;

        if ((width_dist < -wConstr) ||
            (width_dist > wConstr)) {
            return false;
        }

        if ((height_delta < -0.15 * segmentB.height) ||
             (height_delta > hConstr)) {
            return false;
        }

        if (segmentB.height > 0.8 * segmentA.height) {
            return false;
        }

        return true;
    }

    /**
     * B's top-left may not be above or left of A's. Its right and bottom coordinates may exceed
     * A's by 5% of those coordinates, so the slack grows with distance from the origin: rightA 200
     * allows rightB up to 210.
     */
    public boolean canConcatInside(DerivationNode nodeA, DerivationNode nodeB, Production prod) {
        Segment segmentA = nodeA.segment;
        Segment segmentB = nodeB.segment;

        int bottomA = segmentA.top + segmentA.height - 1;
        int rightA = segmentA.left + segmentA.width - 1;
        int bottomB = segmentB.top + segmentB.height - 1;
        int rightB = segmentB.left + segmentB.width - 1;

        if ((segmentB.top < segmentA.top) || (segmentB.left < segmentA.left)) {
            return false;
        }

        if ((rightB > rightA * 1.05) || (bottomB > bottomA * 1.05)) {
            return false;
        }

        return true;
    }



}
