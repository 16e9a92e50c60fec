/*
 * Loads etalon sets from the data directory, converts them to merlin patterns and checks the
 * ElasticWizard classifier. One test trains on Etalons and recognizes each Etalons2 sample. It
 * expects the right symbol first, within OCRTester's threshold, with distinct ids in ascending
 * distance. The other test uses the no-argument constructor and expects its results to cover
 * exactly the ids in Samples1.
 */
package merlin.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.PatternUtils;
import expressions.formulae.StrokesScanner;
import expressions.tester.OCRTester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.util.Samples1;
import merlin.util.SamplesProvider;

import org.junit.jupiter.api.Test;

class ElasticWizardTest {

    /**
     * Shared helper: converts every pattern of the named set to an MPattern, keeping load order.
     */
    static List<MPattern> load(String set) throws Exception {
        List<MPattern> result = new ArrayList<MPattern>();
        for (Object p : DHWLoader.loadPatterns("data", set)) {
            result.add(PatternUtils.toMerlinPattern((Pattern) p));
        }
        return result;
    }

    /** "-" and "line" are the same shape; the grammar tells them apart. */
    private static boolean sameSymbol(String a, String b) {
        // Concatenation covers both orders: "-" with "line" gives "-line", the reverse gives
        // "line-"; any other unequal pair is rejected.
        return a.equals(b) || (a + b).equals("-line") || (a + b).equals("line-");
    }

    @Test
    void ranksEverySampleOwnIdFirstBelowTheCutOffOncePerId() throws Exception {
        Wizard wizard = new ElasticWizard(new SamplesProvider.FromList(new Vector<MPattern>(load("Etalons"))));
        for (MPattern sample : load("Etalons2")) {
            Wizard.Result[] results = wizard.recognize(sample);
            assertTrue(sameSymbol(sample.getId(), results[0].id), sample.getId() + " read as " + results[0].id);
            assertTrue(results[0].distance <= OCRTester.DISTANCE_TRESHOLD, sample.getId() + ": " + results[0].distance);
            Set<String> ids = new HashSet<String>();
            for (int x = 0; x < results.length; x++) {
                assertTrue(ids.add(results[x].id), "one result per id");
                // Comparing each distance with the one before proves the array is in
                // non-decreasing order, so index 0 is the best match.
                assertTrue(x == 0 || results[x-1].distance <= results[x].distance, "best first");
            }
            if (sample.getId().equals("+")) {
                // Only the "+" sample checks the runner-up, and against StrokesScanner's cut-off
                // rather than OCRTester's; this indexes results[1], so at least two results are
                // required.
                assertTrue(results[1].distance >= StrokesScanner.DISTANCE_TRESHOLD, "other symbols lie above the cut-off");
            }
        }
    }

    @Test
    void defaultClassifierUsesTheBuiltInSamples() throws Exception {
        MPattern sample = load("Etalons3").get(0);
        Wizard.Result[] results = new ElasticWizard().recognize(sample);
        assertEquals(sample.getId(), results[0].id);
        Set<String> ids = new HashSet<String>();
        for (Wizard.Result r : results) {
            ids.add(r.id);
        }
        // A set comparison ignores order and duplicates: the results must name every built-in id
        // and no other.
        assertEquals(new HashSet<String>(Arrays.asList(Samples1.naturalIds)), ids);
    }
}
