package expressions.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *
 * Displays the derivation tree created when recognizing an equation
 */
public class ResultFrame extends JFrame {

    /**
     * Panel containing actual results tree
     */
    private JPanel innerPanel;

    /**
     * Creates new form ResultFrame
     */
    public ResultFrame() {
        initComponents();
    }

    /**
     * This wraps an existing panel. pack sizes the frame to that panel's preferred size plus the
     * border.
     */
    ResultFrame(ExprPanel exprPanel) {
        initComponents();
        // Matches the panel's own fill, so the border reads as part of the drawing.
        innerPanel.setBackground(ExprPanel.BACKGROUND_COLOR);
        innerPanel.add(exprPanel);
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        innerPanel = new JPanel();

        // Closing disposes only this window and does not end the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Result Window");
        setBackground(Color.pink);

        innerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        innerPanel.setLayout(new BorderLayout());
        getContentPane().add(innerPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The Swing frame is built and shown on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new ResultFrame().setVisible(true);
            }
        });
    }
}
