/*
 * Drives DHWFrame through its components as a person would: choosing a file, running recognition,
 * pressing Draw and refreshing the file list. A second test paints a recognised sum into an
 * offscreen image and checks that the painted pixels stay inside the box that getMetrics reports.
 */
package expressions.ui;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Utilities;
import expressions.formulae.Grammar;
import expressions.formulae.Recognizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;

import org.junit.jupiter.api.Test;

class DHWFrameTest {

    /**
     * Copies a ListModel into a List so contains and equals can be used on it.
     */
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
            // The samples combo lists etalons.ocr but not ocr_data.ocr.
            List<Object> ocrFiles = items(find(frame, JComboBox.class).getModel());
            assertTrue(ocrFiles.contains("etalons.ocr"));
            assertFalse(ocrFiles.contains("ocr_data.ocr"));

            // The file list is the JList holding fraction.dhw, and the derivation list is the
            // other JList.
            JList<?> files = find(frame, JList.class, l -> items(l.getModel()).contains("fraction.dhw"));
            files.setSelectedValue("fraction.dhw", false);
            JList<?> derivation = find(frame, JList.class, l -> l != files);
            button(frame, "Recognize").doClick();
            // Polls up to 100 times, 100 ms apart, about 10 seconds in all, so the derivation may
            // fill after doClick returns.
            for (int x = 0; x < 100 && derivation.getModel().getSize() == 0; x++) {
                Thread.sleep(100);
            }
            // the same derivation as the one annotated with the file
            List<String> annotated = Files.readAllLines(Paths.get("data/dhw/fraction.txt"));
            // The first line of the annotation is dropped, and the rest must match the derivation
            // list line by line.
            assertEquals(annotated.subList(1, annotated.size()), items(derivation.getModel()));
            // the Result panel below the input, which holds the result's ^ button, is on screen
            AbstractButton maximize = button(frame, "^");
            assertTrue(maximize.isShowing() && maximize.getParent().getHeight() > 0);

            // pressing Draw and sliding off it before the release leaves the mode as it was
            ButtonModel draw = button(frame, "Draw").getModel();
            draw.setArmed(true);
            draw.setPressed(true);
            draw.setArmed(false);
            // Save stays hidden because the press never turns into a click while the button is
            // disarmed.
            assertFalse(button(frame, "Save").isVisible());
            draw.setPressed(false);

            // The file must be missing before it is written, so the next assert shows that Refresh
            // rereads the folder.
            assertFalse(items(files.getModel()).contains(file.getName()));
            Utilities.writePattern(file, new Pattern());
            button(frame, "Refresh").doClick();
            assertTrue(items(files.getModel()).contains(file.getName()));
        } finally {
            // Deleted in the finally block so the test file never stays in data/dhw.
            file.delete();
            frame.dispose();
        }
    }

    @Test
    void aRecognizedSumPaintsInsideTheBoxItsLayoutReserves() throws Exception {
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(
            DHWFrameTest.class.getResourceAsStream("/expressions/data/grammar.gram"))));
        // Unlike the first test, this one uses the real ElasticWizard with the samples in
        // data/ocr_data.ocr.
        Recognizer recognizer = new Recognizer(new ElasticWizard(new SamplesProvider.FromFile(new File("data/ocr_data.ocr"))), grammar);
        recognizer.recognize(DHWLoader.read(new File("data/dhw/sum_simple.dhw")));
        ExprNode node = ExprPanel.computeNode(recognizer.getResult());
        // The image is filled white, so any non-white pixel counts as painted.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setFont(ExprPanel.exprFont);
        ExprNode.Metrics m = node.getMetrics(g);
        g.setColor(Color.BLACK);
        // Adding the baseline offset puts the top of the node's box at y 50, with its left edge at
        // x 50.
        node.paint(g, 50, 50 + (int) m.baseLine);
        // the argument x, rightmost, stands on the baseline, and the sign and its limit fill the box
        int top = 200, bottom = 0, argumentBottom = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (image.getRGB(x, y) != Color.WHITE.getRGB()) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    // Rows are scanned top to bottom, so this ends as the lowest row with ink in
                    // the rightmost 8 columns of the node's width.
                    argumentBottom = x >= 50 + (int) m.width - 8 ? y : argumentBottom;
                }
            }
        }
        assertEquals("\\sum_{i}x", node.toText());
        int baseLine = 50 + (int) m.baseLine;
        // One pixel of slack is allowed below the baseline.
        assertTrue(argumentBottom <= baseLine + 1, "argument down to " + argumentBottom + ", baseline " + baseLine);
        // Two pixels of slack on each side: for a height of 40, the ink must lie between rows 48
        // and 92.
        assertTrue(top >= 50 - 2 && bottom <= 50 + m.height + 2, top + ".." + bottom + " for height " + m.height);
    }
}
