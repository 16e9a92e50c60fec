/*
 * Dialog that asks for a file name and writes the given pattern under Tester.ROOT_DIR through
 * Utilities.writePattern. The Save button and Enter in the name field both call save, so both
 * paths trim, check and extend the name in the same way.
 */
package expressions.ui;

import expressions.Pattern;
import expressions.Utilities;
import expressions.tester.Tester;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a name and saves the drawn pattern as data/dhw/name.pat, the folder the file list
 * shows after Refresh. Cancel writes nothing.
 */
public class SaveDialog extends JDialog {

    /**
     * Only the reference is stored, so save writes whatever strokes the pattern holds when it
     * runs, not when the dialog was built.
     */
    private Pattern pattern;
    private JTextField nameField = new JTextField(20);

    public SaveDialog(Frame parent, boolean modal, Pattern pattern) {
        super(parent, "Save Pattern", modal);
        this.pattern = pattern;
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(e -> save());
        // Enter in the field saves, just as the button does.
        nameField.addActionListener(e -> save());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Name:"));
        namePanel.add(nameField);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(saveButton);
        buttonsPanel.add(cancelButton);
        getContentPane().add(namePanel, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.PAGE_END);
        pack();
    }

    /** An empty name saves nothing and keeps the dialog open. */
    private void save() {
        String name = nameField.getText().trim();
        if (name.length() == 0) return;
        // "sum" becomes "sum.pat", while "sum.pat" stays as it is, so the extension is never
        // doubled.
        if (!name.endsWith(".pat")) name += ".pat";
        Utilities.writePattern(new File(Tester.ROOT_DIR, name), pattern);
        // The dialog closes only after the write call returns, so a failed name check never closes
        // it.
        dispose();
    }
}
