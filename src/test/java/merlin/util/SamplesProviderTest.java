/*
 * Checks three sources of recognition samples: the built-in default provider, one computed from a
 * list of patterns, and one read from a file. The tests count the tokens in the etalon text files
 * and round-trip a list-built provider through write and the file-reading constructor. They expect
 * a malformed file to give empty arrays and a write to a directory to throw UncheckedIOException.
 */
package merlin.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.PatternUtils;
import expressions.tester.OCRTester;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SamplesProviderTest {

    @Test
    void defaultProviderHoldsEverySampleOfTheFiveEtalonSets() throws Exception {
        int count = 0;
        for (String name : OCRTester.etalonFileNames) {
            // Each whitespace-separated token counts as one sample; trim prevents leading
            // whitespace from adding an empty first token, e.g. " a b" would otherwise split into
            // three.
            count += new String(Files.readAllBytes(Paths.get("data", name + ".txt"))).trim().split("\\s+").length;
        }
        SamplesProvider provider = new SamplesProvider.Default();
        assertEquals(count, provider.getIds().length);
        assertEquals(count, provider.getBytes().length);
    }

    @Test
    void fromFileReadsBackWhatWriteWrote(@TempDir Path dir) throws Exception {
        Vector<MPattern> patterns = new Vector<MPattern>();
        for (Object p : DHWLoader.loadPatterns("data", "EtalonsCorr")) {
            patterns.add(PatternUtils.toMerlinPattern((Pattern) p));
        }
        SamplesProvider written = new SamplesProvider.FromList(patterns);
        File file = dir.resolve("samples.ocr").toFile();
        SamplesProvider.FromFile.write(written, file);
        SamplesProvider read = new SamplesProvider.FromFile(file);
        assertArrayEquals(written.getIds(), read.getIds());
        assertTrue(Arrays.deepEquals(written.getBytes(), read.getBytes()));
    }

    @Test
    void aFileThatDoesNotReadFullyGivesNoSamplesAndAFailedWriteThrows(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("odd.ocr");
        // Two ids followed by uneven rows of numbers; the test expects such a file to yield no
        // samples at all, not a partial set.
        Files.write(file, Arrays.asList("a b", "1 2 3 4", "5 6 7"));
        SamplesProvider read = new SamplesProvider.FromFile(file.toFile());
        assertEquals(0, read.getIds().length);
        assertEquals(0, read.getBytes().length);

        SamplesProvider samples = new SamplesProvider.FromList(new Vector<MPattern>());
        // A directory cannot be written as a file, and the failure is expected to surface as
        // UncheckedIOException rather than a checked exception.
        assertThrows(UncheckedIOException.class, () -> SamplesProvider.FromFile.write(samples, dir.toFile()));
    }
}
