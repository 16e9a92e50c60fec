/*
 * Checks the name dialog in both forms. With an initial name, the field starts with it and OK
 * returns the typed text trimmed, so " y " becomes "y". Without one, Cancel makes getText return
 * null.
 */
package ocr.dict;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class NameDialogTest {

    @Test
    void givesTheEnteredNameOrNullWhenCancelled() {
        NameDialog dialog = new NameDialog(null, "Rename Symbol", "x");
        assertEquals("x", find(dialog, JTextField.class).getText());
        find(dialog, JTextField.class).setText(" y ");
        button(dialog, "OK").doClick();
        assertEquals("y", dialog.getText());

        dialog = new NameDialog(null, "Insert New Symbol");
        find(dialog, JTextField.class).setText("z");
        button(dialog, "Cancel").doClick();
        assertNull(dialog.getText());
    }
}
