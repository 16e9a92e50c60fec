/*
 * Runs Tester over the shipped inputs. Each item's plain and guided results must both equal its
 * expected text, and the correct-result count must equal the item count. init runs before
 * runRecognition.
 */
package expressions.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TesterTest {

    @Test
    void recognizesEveryShippedInputPlainAndGuided() {
        Tester tester = new Tester();
        tester.init();
        tester.runRecognition();
        assertTrue(tester.getItems().size() >= 30);
        for (PatternItem item : tester.getItems()) {
            assertEquals(item.getExpectedResult(), item.getResultAsText(), item.getFileName());
            assertEquals(item.getExpectedResult(), item.getGuidedResultAsText(), item.getFileName());
        }
        assertEquals(tester.getItems().size(), tester.getCorrectResultsNumber());
    }
}
