/*
 * Loads a grammar from a classpath resource, builds a Recognizer over it and opens a maximized
 * DHWFrame around that recognizer. If loading yields null, it prints a message and exits with
 * status zero before any window is created.
 */
package expressions;

import expressions.formulae.Grammar;
import expressions.formulae.Recognizer;
import expressions.ui.DHWFrame;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFrame;

public class Main {
    
    public static void main(String[] args) throws Exception {
        InputStream is = Main.class.getResourceAsStream("/expressions/data/grammar2(26)bis.gram");
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(is)));
        if (grammar == null) {
            System.out.println("Failed to load grammar.");
            System.exit(0);
        }
        Recognizer recognizer = new Recognizer(null, grammar);
        DHWFrame frame = new DHWFrame(recognizer);
        // OR-ing in MAXIMIZED_BOTH keeps whatever state bits the frame already has while
        // maximizing it in both directions.
        frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
        frame.setVisible(true);
    }
}
