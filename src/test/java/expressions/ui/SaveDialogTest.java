/*
 * Drives a save dialog through its components: it types a base name into the first text field
 * found, clicks a button, then checks a file under data/dhw. The first pass clicks Cancel and
 * expects no file. The second clicks Save, reads the file back and compares the describe strings
 * of the drawn and the loaded pattern.
 */
package expressions.ui;

import static expressions.Components.button;
import static expressions.Components.describe;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;
import expressions.Utilities;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SaveDialogTest {

    @Test
    void savesTheDrawnPatternWhereTheFileListLooksAndCancelSavesNothing() {
        Pattern pattern = new Pattern();
        pattern.addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(0, 10), new Point(30, 12)))));
        pattern.addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(15, 0), new Point(14, 25)))));
        // The dialog is expected to add the .pat extension and the data/dhw folder to the typed
        // name. The finally block deletes the file, so a failed run cannot leave one behind to
        // break the Cancel check of the next run.
        File file = new File("data/dhw/save-dialog-test.pat");
        try {
            SaveDialog dialog = new SaveDialog(null, false, pattern);
            find(dialog, JTextField.class).setText("save-dialog-test");
            button(dialog, "Cancel").doClick();
            assertFalse(file.exists());

            dialog = new SaveDialog(null, false, pattern);
            find(dialog, JTextField.class).setText("save-dialog-test");
            button(dialog, "Save").doClick();
            // Comparing describe strings rather than the Pattern objects makes the check depend
            // only on what describe prints for the strokes.
            assertEquals(describe(pattern), describe(Utilities.readPattern(file)));
        } finally {
            file.delete();
        }
    }
}
