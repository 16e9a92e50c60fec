/*
 * Tests Grammar.loadGrammar on the two bundled grammar resources and on short inline texts. The
 * checks cover the production type each separator gives, the star marks for dominance, which
 * symbols become terminals, and the null result for malformed text. They also check that building
 * a Checker prints nothing to System.err.
 */
package expressions.formulae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GrammarTest {

    /**
     * Lets each test give its grammar as a string. The first line of every inline text is a lone
     * symbol, followed by the productions.
     */
    private static Grammar parse(String text) {
        return Grammar.loadGrammar(new BufferedReader(new StringReader(text)));
    }

    @Test
    void bothGrammarResourcesHoldTheRenderedNonterminalsAndEveryType() {
        for (String name : new String[] {"grammar.gram", "grammar2(26)bis.gram"}) {
            Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(
                GrammarTest.class.getResourceAsStream("/expressions/data/" + name))));
            assertNotNull(grammar, name);
            Set<String> left = new HashSet<String>();
            Set<Integer> types = new HashSet<Integer>();
            for (Production p : grammar.getProductions()) {
                left.add(p.getLeftSide().getId());
                types.add(p.getType());
            }
            assertTrue(left.containsAll(Arrays.asList("BinaryOperation", "Equality", "Equals", "Fract", "Number",
                "BracketsRound", "BracketsSquare", "BracketsCurly", "BinomialCoeff", "AbsoluteValue", "Sum",
                "SumSimple", "SumSign", "Prod", "ProdSimple", "ProductSign", "Limit", "LimExpr", "Integral",
                "IntPart", "IntSign", "Sqrt", "NamedFunction", "LogBase")), name);
            // The types must be exactly 0 to 5, with none missing and none extra.
            assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5)), types, name);
        }
    }

    @Test
    void separatorsSetTheTypeAndAStarMarksTheDominantSide() {
        // As the next assert shows, "|" gives type 1, "/" gives 0, "^" gives 3, "_" gives 4, "%"
        // gives 5, and a single right-side symbol gives 2.
        Grammar grammar = parse("S\nS -> A | B*\nS -> A* / [x]\nS -> A ^ B\nS -> A _ B\nS -> A % B\nS -> [y]\n");
        Production[] p = grammar.getProductions();
        int[] types = new int[p.length];
        for (int x = 0; x < p.length; x++) {
            types[x] = p[x].getType();
        }
        assertEquals(Arrays.toString(new int[] {1, 0, 3, 4, 5, 2}), Arrays.toString(types));
        // A star after B marks the first production as right-two dominant. A star after A marks
        // the second as right-one dominant.
        assertTrue(p[0].isRightTwoDominant() && p[1].isRightOneDominant());
        // The printed form drops the spaces and square brackets but keeps the star.
        assertEquals("S->A*/x", p[1].toString());
        assertNotNull(grammar.getTerminal("x"));
        // Only bracketed names become terminals; a bare A does not.
        assertNull(grammar.getTerminal("A"));
    }

    @Test
    void malformedGrammarsGiveNull() {
        assertNull(parse(""));
        // In order: "=" instead of "->", a separator with no right operand, and an unclosed
        // bracket on each side.
        assertNull(parse("S\nS = A\n"));
        assertNull(parse("S\nS -> A | \n"));
        assertNull(parse("S\nS -> [a | B\n"));
        assertNull(parse("S\nS -> A | [b\n"));
    }

    @Test
    void checkerLoadsItsTenParametersWithoutAnError() {
        // The finally block restores the saved stream even if the constructor throws, so later
        // tests do not print into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            new Checker();
        } finally {
            System.setErr(err);
        }
        // Empty output means the Checker printed nothing to System.err while loading its
        // parameters.
        assertEquals("", printed.toString());
    }
}
