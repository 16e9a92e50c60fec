/*
 * Modal dialog with a padded message label above a centred OK button. OK disposes it, so a
 * caller's setVisible(true) returns once the user confirms.
 */
package ocr.dict;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog showing a message with an OK button.
 */
public class InfoDialog extends JDialog {

	public InfoDialog(Frame owner, String message) {
		super(owner, "Information", true);
		JLabel label = new JLabel(message);
		// The 10-pixel empty border keeps the text off the dialog's edges.
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> dispose());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(okButton);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.PAGE_END);
		pack();
	}
}
