/*
 * Tests Recognizer with stub Wizards instead of real handwriting samples. One stub reads strokes
 * by their position, so the test decides which groups form symbols. The other returns fixed
 * readings, the worse one first, for a grammar whose single productions form a cycle.
 */
package expressions.formulae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.wizard.Wizard;

import org.junit.jupiter.api.Test;

class RecognizerTest {

    private static Stroke stroke(int x0, int y0, int x1, int y1) {
        return new Stroke(new Vector<Point>(Arrays.asList(new Point(x0, y0), new Point(x1, y1))));
    }

    /** Reads a lone stroke right of x=50 as "k", and such a stroke with the one left of it as "qq". */
    private static class Reader extends Wizard {
        /**
         * Each stroke here is a Vector whose first element is a java.awt.Point. A stroke counts as
         * left when that point's x is below 50.
         */
        public Result[] recognize(MPattern p) {
            int left = 0;
            for (Object s : p.getStrokes()) {
                if (((java.awt.Point) ((Vector<?>) s).get(0)).x < 50) left++;
            }
            int count = p.getStrokes().size();
            if (count == 1 && left == 0) return new Result[] {new Result("k", 0)};
            // Stroke 0 together with stroke 1 or 2 also reads as "qq", which is what the far-away
            // stroke could otherwise join.
            if (count == 2 && left == 1) return new Result[] {new Result("qq", 0)};
            return new Result[0];
        }
    }

    @Test
    void aStrokeApartOnBothAxesDoesNotBlockAMergeBesideIt() {
        // S joins two K symbols with "|". U -> [qq] gives qq a production, but no production of S
        // leads to U.
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new StringReader("S\nS -> K | K\nK -> [k]\nU -> [qq]\n")));
        Pattern pattern = new Pattern();
        // Strokes 1 and 2 are each a lone "k", and S needs both of them side by side.
        pattern.addStroke(stroke(0, 0, 5, 5));          // far up and left
        pattern.addStroke(stroke(100, 100, 108, 120));
        pattern.addStroke(stroke(110, 100, 118, 120));
        Recognizer recognizer = new Recognizer(new Reader(), grammar);
        recognizer.recognize(pattern);
        assertNotNull(recognizer.getResult());
        // The result covers strokes 1 and 2 only, so stroke 0 is left out of the merge.
        assertEquals("{1, 2}", recognizer.getResult().segment.strokeBitSet.toString());
    }

    @Test
    void aBetterReadingPassedAroundACycleOfSingleProductionsEnds() {
        // A -> B and B -> A form a cycle of single productions that a reading could be passed
        // around forever.
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new StringReader("A\nA -> [a]\nA -> [b]\nA -> B\nB -> A\n")));
        Wizard worseFirst = new Wizard() {
            public Result[] recognize(MPattern p) {
                // Smaller distance is closer, so "a" at 100 beats "b" at 300 even though "b" comes
                // first.
                return new Result[] {new Result("b", 300), new Result("a", 100)};
            }
        };
        Pattern pattern = new Pattern();
        pattern.addStroke(stroke(0, 0, 10, 20));
        Recognizer recognizer = new Recognizer(worseFirst, grammar);
        recognizer.recognize(pattern);
        StringBuffer text = new StringBuffer();
        recognizer.getResult().asString(text);
        // Getting "a" shows that the closer reading wins, and the test returning at all shows that
        // the cycle ends.
        assertEquals("a", text.toString());
    }
}
