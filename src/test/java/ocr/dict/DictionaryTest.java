/*
 * Checks the dictionary's persistence and default content. One test adds a symbol and strokes to
 * the default tree, saves and reloads it, and compares text dumps of categories, symbols and all
 * their patterns. The other reads the grammar resource and expects the default tree's Item nodes
 * to match the grammar's terminal ids exactly. Each of those nodes must hold eight patterns and
 * allow no children.
 */
package ocr.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import expressions.Components;
import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;
import expressions.formulae.Grammar;
import expressions.formulae.Production;
import expressions.formulae.Terminal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import ocr.dict.Dictionary.Item;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryTest {

    /** The tree as text: categories, symbols and every point of their patterns. */
    private static String describe(DefaultMutableTreeNode root) {
        StringBuilder buf = new StringBuilder();
        // Preorder lists each node before its children, so the dump captures the tree's shape as
        // well as its content; toString of the user object stands for each category or symbol.
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            buf.append(node.getUserObject()).append('\n');
            if (node.getUserObject() instanceof Item) {
                for (Pattern pattern : ((Item) node.getUserObject()).patterns) {
                    buf.append(Components.describe(pattern)).append('\n');
                }
            }
        }
        return buf.toString();
    }

    @Test
    void savedDictionaryLoadsWithTheSameSymbolsAndStrokes(@TempDir Path dir) {
        DefaultMutableTreeNode root = Dictionary.createDefaultTree();
        DefaultMutableTreeNode category = (DefaultMutableTreeNode) root.getChildAt(0);
        // Passing false makes the new leaf refuse children, as the default tree's symbol nodes are
        // expected to.
        category.add(new DefaultMutableTreeNode(new Item("new"), false));
        Item item = (Item) ((DefaultMutableTreeNode) category.getChildAt(1)).getUserObject();
        // Strokes go into slots 0 and 7, the first and last of the eight patterns an Item is
        // expected to hold; slot 7 also gets a one-point stroke, so that edge case must survive
        // save and load.
        item.patterns[0].addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(3, 0), new Point(5, 40)))));
        item.patterns[7].addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(0, 9)))));
        item.patterns[7].addStroke(new Stroke(new Vector<Point>(Arrays.asList(new Point(7, 1), new Point(8, 2)))));
        File file = dir.resolve("symbols.dct").toFile();

        Dictionary.save(file, root);
        assertEquals(describe(root), describe(Dictionary.load(file)));
    }

    @Test
    void defaultTreeHoldsOneLeafPerGrammarTerminal() {
        Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(
            Dictionary.class.getResourceAsStream("/expressions/data/grammar.gram"))));
        Set<String> terminals = new HashSet<String>();
        // Both right-hand sides are checked, since either may be a Terminal; nonterminals are
        // skipped.
        for (Production p : grammar.getProductions()) {
            if (p.getRightSide_1() instanceof Terminal) terminals.add(p.getRightSide_1().getId());
            if (p.getRightSide_2() instanceof Terminal) terminals.add(p.getRightSide_2().getId());
        }
        Set<String> symbols = new HashSet<String>();
        for (Enumeration<?> e = Dictionary.createDefaultTree().depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof Item) {
                assertFalse(node.getAllowsChildren());
                assertEquals(8, ((Item) node.getUserObject()).patterns.length);
                symbols.add(((Item) node.getUserObject()).id);
            }
        }
        // Set comparison collapses duplicates on both sides, so this checks which ids appear, not
        // how many times.
        assertEquals(terminals, symbols);
    }
}
