/*
 * Modal name prompt. OK and Enter both run actionPerformed, which stores the trimmed text and
 * closes the dialog. Cancel only closes it, so callers show the dialog and then read getText once
 * setVisible returns.
 */
package ocr.dict;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a symbol name; getText gives null when it was cancelled.
 */
public class NameDialog extends JDialog implements ActionListener {

	private JTextField textField = new JTextField(20);
	/**
	 * Stays null until OK or Enter. A blank entry is stored as "", not null, so callers that need
	 * a name must check for both.
	 */
	private String text;

	public NameDialog(Frame owner, String title) {
		this(owner, title, "");
	}

	public NameDialog(Frame owner, String title, String text) {
		super(owner, title, true);
		textField.setText(text);
		// Enter in the field acts as OK.
		textField.addActionListener(this);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dispose());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		getContentPane().add(textField, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.PAGE_END);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Trimming turns " x " into "x" before it is stored.
		text = textField.getText().trim();
		dispose();
	}

	public String getText() {
		return text;
	}
}
