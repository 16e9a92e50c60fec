/*
 * Regenerates data/ocr_data.ocr with OCRTester.run, reads it back through
 * SamplesProvider.FromFile, and checks the count of symbols, the samples per symbol and that no
 * sample is empty.
 */
package expressions.tester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import merlin.util.SamplesProvider;

import org.junit.jupiter.api.Test;

class OCRTesterTest {

    @Test
    void runWritesOneOrTwoSamplesPerSymbolThatFromFileReadsBack() throws Exception {
        Path file = Paths.get("data/ocr_data.ocr");
        // The bytes are kept and written back in the finally block, so the file ends unchanged
        // even if run fails.
        byte[] shipped = Files.readAllBytes(file);
        try {
            // Deleting the file first ensures that what FromFile reads was written by run.
            Files.delete(file);
            new OCRTester().run();
            SamplesProvider read = new SamplesProvider.FromFile(file.toFile());
            List<String> ids = java.util.Arrays.asList(read.getIds());
            Set<String> symbols = new HashSet<String>(ids);
            assertTrue(symbols.size() >= 40, "symbols: " + symbols);
            for (String id : symbols) {
                int count = Collections.frequency(ids, id);
                // Each id must have one or two samples, never zero or three.
                assertTrue(count == 1 || count == 2, id + " has " + count);
            }
            for (byte[][] sample : read.getBytes()) {
                assertTrue(sample.length > 0);
            }
        } finally {
            Files.write(file, shipped);
        }
    }
}
