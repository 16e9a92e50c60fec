/*
 * Tests Trainer.main against the shipped parameter file and Annotations on a small temporary file.
 * The first test restores the parameters afterwards. The second checks label parsing and that
 * saving leaves a badly formed file unchanged.
 */
package expressions.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrainerTest {

    @Test
    void trainingOnTheShippedFilesWidensTheCheckerThresholds() throws Exception {
        // Trainer.main rewrites this resource in the source tree, so its lines are saved first and
        // written back in the finally block.
        Path params = Paths.get("src/main/resources/expressions/data/params.txt");
        List<String> shipped = Files.readAllLines(params);
        try {
            Trainer.main(new String[0]);
            List<String> trained = Files.readAllLines(params);
            assertEquals(10, trained.size());
            boolean widened = false;
            for (int x = 0; x < 10; x++) {
                double before = Double.parseDouble(shipped.get(x));
                double after = Double.parseDouble(trained.get(x));
                assertTrue(after >= before, "value " + x + " narrowed");
                // Every value must be at least its old value, and at least one must be strictly
                // larger.
                widened |= after > before;
            }
            assertTrue(widened);
        } finally {
            Files.write(params, shipped);
        }
    }

    @Test
    void annotationLabelsMayHoldSpacesAndAFileThatFailedToLoadIsNotOverwritten(@TempDir Path dir) throws Exception {
        Path txt = dir.resolve("a.txt");
        // The first line holds the expression, and the numbered lines after it hold the strokes
        // and labels. "oops" does not match the numbered form.
        Files.write(txt, Arrays.asList("1+2", "0) <0> 1", "1) [0] Digit -> 1", "2) <1> +", "oops", "3) <2> 2"));
        Annotations annos = new Annotations();
        annos.load(txt.toFile());
        List<AnnotationLine> lines = annos.getAnnotations();
        // The label keeps its inner spaces, so "Digit -> 1" is not cut at the first space.
        assertEquals("Digit -> 1", lines.get(1).label);
        assertFalse(lines.get(1).isTerminal);
        assertEquals("[0]", AnnotationLine.getStrokeNumbers(lines, lines.get(1)).toString());
        // A line starting with square brackets is not terminal, whether it comes through load or
        // through lineToAnno directly.
        assertFalse(AnnotationLine.lineToAnno("[0] Digit -> 1", 1).isTerminal);

        List<String> before = Files.readAllLines(txt);
        annos.save();
        // Saving after a load hit "oops" must leave every line as it was.
        assertEquals(before, Files.readAllLines(txt));
    }
}
