package expressions.ui;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;
import expressions.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SaveDialogTest {

    private static List<String> points(Pattern pattern) {
        List<String> result = new ArrayList<String>();
        for (Stroke stroke : pattern.getStrokes()) {
            for (Point p : stroke.getPoints()) {
                result.add(p.x + "," + p.y);
            }
            result.add("|");
        }
        return result;
    }

    @Test
    void savesTheDrawnPatternWhereTheFileListLooksAndCancelSavesNothing() {
        Pattern pattern = new Pattern();
        pattern.addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(0, 10), new Point(30, 12)))));
        pattern.addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(15, 0), new Point(14, 25)))));
        File file = new File("data/dhw/save-dialog-test.pat");
        try {
            SaveDialog dialog = new SaveDialog(null, false, pattern);
            find(dialog, JTextField.class).setText("save-dialog-test");
            button(dialog, "Cancel").doClick();
            assertFalse(file.exists());

            dialog = new SaveDialog(null, false, pattern);
            find(dialog, JTextField.class).setText("save-dialog-test");
            button(dialog, "Save").doClick();
            assertEquals(points(pattern), points(Utilities.readPattern(file)));
        } finally {
            file.delete();
        }
    }
}
