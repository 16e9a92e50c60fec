/*
 * Loads the grammar and the OCR sample file, builds a Recognizer from them, and reads every DHW
 * file directly under data/dhw along with its annotations. runRecognition recognizes each item
 * twice, once plainly and once guided by its annotations, and stores both texts on the item. The
 * count methods read those texts afterward. init must run first, since it creates both the items
 * and the recognizer.
 */
package expressions.tester;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.formulae.DerivationNode;
import expressions.formulae.Grammar;
import expressions.formulae.Recognizer;
import expressions.formulae.StrokesScanner;
import expressions.formulae.StrokesScannerTrainer;
import expressions.ui.ExprNode;
import expressions.ui.ExprPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;
import merlin.wizard.Wizard;

/**
 * A collection of pictures loaded from DHW files
 * Perform recognition of all loaded pictures
 */
public class Tester {

    public static final String ROOT_DIR = "data/dhw";
    
    private List<PatternItem> items;
    private Recognizer recognizer;   
    private long elapsedTime = 0;
        
    public void init() {
        // The grammar comes from the classpath and the samples from a working-directory path. A
        // null grammar stops the process with exit status 0.
        InputStream is = Tester.class.getResourceAsStream("/expressions/data/grammar.gram");
        Grammar grammar= Grammar.loadGrammar(new BufferedReader(new InputStreamReader(is)));
        if (grammar == null) {
            System.out.println("Failed to load grammar.");
            System.exit(0);
        }
        
        SamplesProvider provider = new SamplesProvider.FromFile(new File("data/ocr_data.ocr"));
        Wizard wizard = new ElasticWizard(provider);
        
        recognizer = new Recognizer(wizard, grammar);
        loadDHWFiles();        
    }
    
    /**
     * Recognize all loaded files one by one.
     */
    public void runRecognition() {
        
        // elapsedTime covers only the plain passes. The guided pass and the text conversion are
        // not timed.
        elapsedTime = 0;
        for (PatternItem item : items) {
            Pattern pattern = item.getPattern();
            
            long time = System.currentTimeMillis();
            recognizer.recognize(pattern);
            elapsedTime += System.currentTimeMillis() - time;
            
            DerivationNode node = recognizer.getResult();
            ExprNode exprNode = ExprPanel.computeNode(node);
            String exprAsText = exprNode.toText();
            item.setResultAsText(exprAsText);
            
            System.out.println("\nFILE: " + item.getFileName());
            // This pass is guided by the item's own annotations. recognize clears the scanner set
            // here, so the next item's first pass scans plainly again.
            StrokesScanner scanner = new StrokesScannerTrainer(recognizer, item.getAnnotations());
            recognizer.setStrokesScanner(scanner);
            recognizer.recognize(pattern);
            System.gc();
            
            node = recognizer.getResult();
            exprNode = ExprPanel.computeNode(node);
            exprAsText = exprNode.toText();
            item.setGuidedResultAsText(exprAsText);
        }
        
    }
    
    public List<PatternItem> getItems() {
        return items;
    }
    
    public void loadDHWFiles() {
        File dir = new File(ROOT_DIR);
        // Accepting directories here does not add depth: the private overload skips them without
        // recursing, so only files directly in ROOT_DIR are loaded.
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
                
                String name = pathname.getName().toLowerCase();
                return name.endsWith("dhw");
            } 
        };
        
        // A new list replaces any earlier one, so calling this again drops the previous results.
        items = new LinkedList<PatternItem>();
        loadDHWFiles(dir, filter, items);
        System.out.println("files loaded: " + items.size());
    }

    private void loadDHWFiles(File dir, FileFilter filter, List<PatternItem> list) {
        File[] files = dir.listFiles(filter);
        
        for (int x = 0; x < files.length; ++x) {
            if (!files[x].isDirectory()) {
                Pattern pattern = DHWLoader.read(files[x]);
                PatternItem item = new PatternItem(pattern, files[x]);
                item.readAnnotations();
                list.add(item);
            }
        }
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Counts items whose plain result equals the expected text. Before runRecognition every result
     * is null, so this returns 0.
     */
    public int getCorrectResultsNumber() {
        int count = 0;
        for (PatternItem item : items) {
            if (item.isRecognized()) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Same count for the guided results, which are also null until runRecognition has run.
     */
    public int getGuidedCorrectResultsNumber() {
        int count = 0;
        for (PatternItem item : items) {
            if (item.isRecognizedWithGuide()) {
                ++count;
            }
        }
        return count;
    }
}
