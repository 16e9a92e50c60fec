/*
 * Tests DHWLoader on pen-trace files that write builds byte by byte. One test reads a single trace
 * and checks the normalised points and the bounding box. The other pairs a trace with a .txt
 * annotation and checks which strokes loadPatterns gives to each id.
 */
package expressions;

import static expressions.Components.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DHWLoaderTest {

    /** A pen trace: 40 header bytes, then per stroke a pen-down byte and 4 bytes a point. */
    private static void write(File file, int[][][] strokes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[40]);
        for (int[][] stroke : strokes) {
            out.write(0x80);
            for (int k = 0; k < stroke.length; k++) {
                if (k == stroke.length - 1) {
                    out.write(0x88);    // pen up before the last point
                }
                // Each coordinate is split into a low 7-bit byte and a byte holding the bits above
                // it, so 300 is written as 44 and then 2.
                out.write(new byte[] {(byte) (stroke[k][0] & 0x7f), (byte) (stroke[k][0] >> 7),
                                      (byte) (stroke[k][1] & 0x7f), (byte) (stroke[k][1] >> 7)});
            }
        }
        Files.write(file.toPath(), out.toByteArray());
    }

    /**
     * Three strokes with two, one and two points.
     */
    private static final int[][][] STROKES = {{{10, 50}, {20, 300}}, {{200, 100}}, {{40, 60}, {45, 70}}};

    @Test
    void readsStrokesMirroredWithTheSmallestXAtZero(@TempDir Path dir) throws Exception {
        File file = dir.resolve("trace.dhw").toFile();
        write(file, STROKES);
        Pattern pattern = DHWLoader.read(file);
        // The x values are shifted by the smallest x (10), so 200 becomes 190. The y values are
        // flipped against the largest y (300), so 50 becomes 250 and 300 becomes 0.
        assertEquals("0,250 10,0 |190,200 |30,240 35,230 |", describe(pattern));
        Rectangle box = pattern.getBoundingBox();
        // Width 191 is 190 + 1 and height 251 is 250 + 1, so the box counts both end pixels.
        assertEquals("0 0 191 251", box.left + " " + box.top + " " + box.width + " " + box.height);
    }

    @Test
    void loadPatternsGivesEachIdItsMarkedStrokesEvenIfTheIdHoldsABracket(@TempDir Path dir) throws Exception {
        write(dir.resolve("set.dhw").toFile(), STROKES);
        Files.write(dir.resolve("set.txt"), "((*) a(-*)\n".getBytes());
        List<?> patterns = DHWLoader.loadPatterns(dir.toString(), "set");
        assertEquals(2, patterns.size());
        assertEquals("(", ((Pattern) patterns.get(0)).getId());
        // Each pattern is normalised on its own. The third stroke, (40,60),(45,70), becomes 0,10
        // and 5,0 for "a", and the middle stroke appears in neither pattern.
        assertEquals("0,250 10,0 |", describe((Pattern) patterns.get(0)));
        assertEquals("a", ((Pattern) patterns.get(1)).getId());
        assertEquals("0,10 5,0 |", describe((Pattern) patterns.get(1)));
    }
}
