package expressions.ui;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.Pattern;
import expressions.Utilities;
import expressions.formulae.Grammar;
import expressions.formulae.Recognizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

class DHWFrameTest {

    private static List<Object> items(ListModel<?> model) {
        List<Object> result = new ArrayList<Object>();
        for (int x = 0; x < model.getSize(); x++) {
            result.add(model.getElementAt(x));
        }
        return result;
    }

    @Test
    void recognizesTheSelectedFileAndRefreshListsANewPattern() throws Exception {
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(
            DHWFrameTest.class.getResourceAsStream("/expressions/data/grammar2(26)bis.gram"))));
        DHWFrame frame = new DHWFrame(new Recognizer(null, grammar));
        File file = new File("data/dhw/refresh-test.pat");
        frame.setVisible(true);
        try {
            List<Object> ocrFiles = items(find(frame, JComboBox.class).getModel());
            assertTrue(ocrFiles.contains("etalons.ocr"));
            assertFalse(ocrFiles.contains("ocr_data.ocr"));

            JList<?> files = find(frame, JList.class, l -> items(l.getModel()).contains("fraction.dhw"));
            files.setSelectedValue("fraction.dhw", false);
            JList<?> derivation = find(frame, JList.class, l -> l != files);
            button(frame, "Recognize").doClick();
            for (int x = 0; x < 100 && derivation.getModel().getSize() == 0; x++) {
                Thread.sleep(100);
            }
            // the same derivation as the one annotated with the file
            List<String> annotated = Files.readAllLines(Paths.get("data/dhw/fraction.txt"));
            assertEquals(annotated.subList(1, annotated.size()), items(derivation.getModel()));
            // the Result panel below the input, which holds the result's ^ button, is on screen
            AbstractButton maximize = button(frame, "^");
            assertTrue(maximize.isShowing() && maximize.getParent().getHeight() > 0);

            assertFalse(items(files.getModel()).contains(file.getName()));
            Utilities.writePattern(file, new Pattern());
            button(frame, "Refresh").doClick();
            assertTrue(items(files.getModel()).contains(file.getName()));
        } finally {
            file.delete();
            frame.dispose();
        }
    }
}
