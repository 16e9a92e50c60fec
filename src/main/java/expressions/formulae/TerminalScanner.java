/*
 * Base for scanners that find terminal symbols in a pattern. The constructor copies the
 * recognizer's classifier, grammar, segments and pattern into protected fields, and subclasses
 * fill segments in detectTerminals.
 */
package expressions.formulae;

import expressions.Pattern;

import merlin.wizard.Wizard;

public abstract class TerminalScanner {
    public static final int SEGMENT_MIN_PIXELS = 5;
    public static final int SEGMENT_MIN_SIZE = 7;
    
    protected Recognizer recognizer;
    protected Wizard classifier;
    protected Grammar grammar;
    protected SegmentsCollection segments;   
    protected Pattern pattern;
    
    public TerminalScanner(Recognizer recognizer) {
        this.recognizer = recognizer;
        classifier = recognizer.getWizard();
        grammar = recognizer.getGrammar();
        segments = recognizer.getSegments();
        pattern = recognizer.getPattern();
    }
    
    public abstract void detectTerminals();
}
