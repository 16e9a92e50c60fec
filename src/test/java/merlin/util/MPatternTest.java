/*
 * Round-trips a two-stroke plus sign through storeOn and loadStrokes in a temporary directory. It
 * checks that the ascii prompt character and both strokes' point lists come back equal.
 */
package merlin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MPatternTest {

    @Test
    void storedStrokesLoadBackWithTheirPrompt(@TempDir Path dir) {
        MPattern pattern = new MPattern("+");
        // ascii is set separately from the constructor's id because the loaded copy is checked on
        // this field.
        pattern.ascii = '+';
        pattern.addStroke(new Vector<Point>(Arrays.asList(new Point(0, 50), new Point(100, 50))));
        pattern.addStroke(new Vector<Point>(Arrays.asList(new Point(50, 0), new Point(50, 40), new Point(50, 100))));
        String file = dir.resolve("plus.txt").toString();
        pattern.storeOn(file);

        MPattern loaded = new MPattern();
        loaded.loadStrokes(file);
        assertEquals('+', loaded.ascii);
        assertEquals(pattern.getStrokes(), loaded.getStrokes());
    }
}
