/*
 * Starts the tester user interface by creating a Tester, wrapping it in a TesterFrame and showing
 * that frame.
 */
package expressions;

import expressions.tester.Tester;
import expressions.tester.ui.TesterFrame;

public class BatchTestRunner {

    public static void main(String[] args) {
        Tester tester = new Tester();
        TesterFrame frame = new TesterFrame(tester);
        frame.setVisible(true);
    }
}
