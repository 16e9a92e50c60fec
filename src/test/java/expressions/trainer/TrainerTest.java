package expressions.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrainerTest {

    @Test
    void trainingOnTheShippedFilesWidensTheCheckerThresholds() throws Exception {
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
                widened |= after > before;
            }
            assertTrue(widened);
        } finally {
            Files.write(params, shipped);
        }
    }
}
