/*
 * Reads a line-based grammar text into productions and keeps lookup tables over them. loadGrammar
 * parses each line, with createVariable turning bracketed symbols into terminals and bare ones
 * into non-terminals, then hands the list to the constructor. The constructor collects the
 * variables by id and builds indexes of two-symbol productions, keyed by their first and by their
 * second right-side id. Parsers can then fetch candidate productions by one child's id, or by both
 * ids and a relation type.
 */
package expressions.formulae;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Grammar {

    /**
     * Id-to-variable maps; when an id occurs several times, the last object seen is kept.
     */
    private Map terminals = new HashMap();
    private Map non_terminals = new HashMap();

    public Production[] productions;

    public NonTerminal axiom;

    /**
     * Only productions with a second right-side symbol are indexed, so single productions appear
     * in neither map.
     */
    private Map<String, List> firstVarProds = new HashMap<String, List>();
    private Map<String, List> secondVarProds = new HashMap<String, List>();


    public Grammar(Production[] prods, NonTerminal axiom) {
        productions = prods;
        this.axiom = axiom;

        for (int x = 0; x < prods.length; x++) {
            NonTerminal nt = prods[x].getLeftSide();
            non_terminals.put(nt.getId(), nt);

            Variable v = prods[x].getRightSide_1();

            if (v instanceof Terminal) {
                terminals.put(v.getId(), v);
            } else {
                non_terminals.put(v.getId(), v);
            }

            // Single productions have no second symbol; null fails both instanceof tests and is
            // skipped.
            v = prods[x].getRightSide_2();
            if (v instanceof Terminal) {
                terminals.put(v.getId(), v);
            } else if (v instanceof NonTerminal) {
                non_terminals.put(v.getId(), v);
            }
        }

        initInternalMaps();
    }

    public Terminal getTerminal(String id) {
        return (Terminal) terminals.get(id);
    }

    /**
     * Matches on ids rather than object identity, because loadGrammar builds a new Variable for
     * each occurrence of a symbol. Returns an empty array when nothing matches.
     */
    public Production[] findProductions(Variable var_1, Variable var_2, int type) {
        List result = new ArrayList();
        for (int x = 0; x < productions.length; x++) {
            if (productions[x].type == type &&
                productions[x].rightSide_1.getId().equals(var_1.getId()) &&
                productions[x].rightSide_2.getId().equals(var_2.getId())) {
                result.add(productions[x]);
            }
        }

        Production[] res = new Production[result.size()];
        return (Production[])result.toArray(res);
    }

    public void print() {
        System.out.println("[" + axiom + "]");
        for (int x = 0; x < productions.length; x++) {
            System.out.println(productions[x]);
        }

        System.out.println();
    }

    /**
     * Returns the indexed list itself, or the immutable empty list for an unknown id, so callers
     * must not add to the result.
     */
    public List getProductionsByFirstRightVar(String id) {
        List result = firstVarProds.get(id);
        return result != null ? result : Collections.EMPTY_LIST;
    }

    public List getProductionsBySecondRightVar(String id) {
        List result = secondVarProds.get(id);
        return result != null ? result : Collections.EMPTY_LIST;
    }

    public Production[] getProductions() {
        return productions;
    }

    /**
     * Each list keeps the order of the productions array.
     */
    private void initInternalMaps() {
        for (int x = 0; x < productions.length; x++) {
            Production p = productions[x];
            Variable var = p.getRightSide_2();
            if (var != null) {
                String id = var.getId();
                List list = secondVarProds.get(id);
                if (list == null) {
                    list = new ArrayList();
                    secondVarProds.put(id, list);
                }

                list.add(p);

                var = p.getRightSide_1();
                id = var.getId();
                list = firstVarProds.get(id);
                if (list == null) {
                    list = new ArrayList();
                    firstVarProds.put(id, list);
                }
                list.add(p);
            }

        }
    }

    /**
     * Format: the first non-blank line is the axiom, and each later line is "Left -> R1 sep R2" or
     * "Left -> R". Returns null on a missing "->", an empty symbol, a '[' without a closing ']', "[]",
     * a read error or no axiom.
     */
    public static Grammar loadGrammar(BufferedReader br) {
        List productions = new ArrayList();
        NonTerminal axiom = null;

        try {
            boolean axiomExpected = true;
            String line = br.readLine();

            while (line != null) {
                // Text after "//" is a comment; it is cut before trimming, so a line holding only
                // a comment counts as blank.
                int index = line.indexOf("//");
                if (index != -1) {
                    line = line.substring(0, index);
                }

                line = line.trim();
                if (line.length() == 0) {
                    line = br.readLine();
                    continue;
                }

                // The whole first non-blank line, trimmed, names the axiom; no arrow is looked for
                // on it.
                if (axiomExpected) {
                    axiom = new NonTerminal(line);
                    axiomExpected = false;
                } else {
                    index = line.indexOf("->");
                    if (index == -1) {
                        return null;
                    }

                    // the separator between the right side symbols selects the production type
                    int type = Production.SINGLE;
                    String ls = line.substring(0, index).trim();
                    String rs1 = null, rs2 = null;

                    line = line.substring(index + 2, line.length());

                    // Separators are tried in the order |, /, ^, _, %, and the first one found
                    // splits at its first occurrence, so "E -> A/B|C" gives a VERTICAL production
                    // whose first symbol is "A/B". A symbol containing the chosen separator is
                    // split apart: "E -> [|]" gives "[" and "]", and the load fails.
                    index = line.indexOf('|');
                    if (index > -1) {
                        type = Production.VERTICAL;
                    } else {
                        index = line.indexOf('/');
                        if (index > -1) {
                            type = Production.HORIZONTAL;
                        } else {
                            index = line.indexOf('^');
                            if (index > -1) {
                                type = Production.SUPER_SCRIPT;
                            } else {
                                index = line.indexOf('_');
                                if (index > -1) {
                                    type = Production.SUB_SCRIPT;
                                } else {
                                    index = line.indexOf('%');
                                    if (index > -1) {
                                        type = Production.INSIDE;
                                    }
                                }
                            }
                        }
                    }


                    // With no separator, index is -1 from the last search, so the whole right side
                    // is one symbol.
                    if (index == -1) {
                        rs1 = line.trim();
                    } else {
                        rs1 = line.substring(0, index).trim();
                        rs2 = line.substring(index + 1, line.length()).trim();
                    }

                    boolean rightOneDominant = false;
                    boolean rightTwoDominant = false;


                    // A trailing '*' marks that symbol as dominant and is removed before the
                    // emptiness check, so "A -> *" is rejected.
                    if (rs1.endsWith("*")) {
                        rs1 = rs1.substring(0, rs1.length() - 1);
                        rightOneDominant  = true;
                    }

                    if (rs2 != null && rs2.endsWith("*")) {
                        rs2 = rs2.substring(0, rs2.length() - 1);
                        rightTwoDominant = true;
                    }


                    if ((ls.length() == 0) || (rs1.length() == 0) ||
                        ((rs2 != null) && rs2.length() == 0)) {
                        return null;
                    }



                    // A malformed bracketed symbol makes createVariable return null, which aborts
                    // the whole load.
                    Variable var1 = createVariable(rs1), var2 = createVariable(rs2);
                    if (var1 == null || (rs2 != null && var2 == null)) {
                        return null;
                    }

                    // The left side is always a non-terminal; any brackets there stay part of its
                    // id.
                    Production prod = new Production(type, new NonTerminal(ls), var1, var2);

                    if (rightOneDominant) {
                        prod.makeRightOneDominant();
                    }

                    if (rightTwoDominant) {
                        prod.makeRightTwoDominant();
                    }

                    productions.add(prod);
                }

                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Input with no non-blank line has no axiom; an axiom alone still yields a grammar with no
        // productions.
        if (axiom == null) {
            return null;
        }

        Production[] prods = new Production[productions.size()];
        return new Grammar((Production[])productions.toArray(prods), axiom);
    }

    /**
     * Example: "[+]" gives Terminal "+" and "Expr" gives NonTerminal "Expr"; a symbol ending in
     * ']' without a leading '[' is still a non-terminal.
     */
    private static Variable createVariable(String symbol) {
        if (symbol == null || symbol.length() == 0) {
            return null;
        }

        boolean terminal = false;
        if (symbol.charAt(0) == '[') {
            terminal = true;
            if (!symbol.endsWith("]")) {
                return null;
            }

            symbol = symbol.substring(1, symbol.length() - 1);
            if (symbol.length() == 0) {
                return null;
            }
        }

        return terminal ? new Terminal(symbol) : new NonTerminal(symbol);
    }
}
