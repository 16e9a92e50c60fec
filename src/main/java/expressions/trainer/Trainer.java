package expressions.trainer;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Rectangle;
import expressions.Stroke;
import expressions.formulae.Checker;
import expressions.formulae.Grammar;
import expressions.formulae.Production;
import expressions.formulae.Recognizer;
import expressions.formulae.StrokesScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;
import merlin.wizard.Wizard;

/**
 * Trains the Checker from pairs of .dhw patterns and same-named .txt annotation files in the
 * training directory.
 */
public class Trainer
{
 private Grammar grammar;
 private Wizard wizard;
 private Map strToProduction = new HashMap();
 private Recognizer recognizer;
 private Checker checker;

 public Trainer(Grammar grammar, Wizard wizard)
 {
  this.grammar = grammar;
  this.wizard = wizard;
  init();
 }


 /** Trains with the grammar and the sample file that Tester.init uses. */
 public static void main(String[] args) throws Exception
 {
  InputStream is = Trainer.class.getResourceAsStream("/expressions/data/grammar.gram");
  Grammar grammar = Grammar.loadGrammar(new BufferedReader(new InputStreamReader(is)));
  Wizard wizard = new ElasticWizard(new SamplesProvider.FromFile(new File("data/ocr_data.ocr")));
  new Trainer(grammar, wizard).train();
 }


 public void train() throws Exception
 {
  // The path is relative to the working directory.
  String root = "data/dhw/training";

  // get text file list
  File dir = new File(root);
  Map nameToTxtFile = new HashMap();
  FileFilter txtFilter = new FileFilter()
  {
   public boolean accept(File pathname)
   {
    if (pathname.isDirectory()) return false;
    return pathname.getName().toLowerCase().endsWith("txt");
   }
  };
  // listFiles returns null when the directory does not exist, so the loop below would then throw.
  File[] txtFiles = dir.listFiles(txtFilter);
  for (int x = 0; x < txtFiles.length; x++)
  {
   String name = txtFiles[x].getName();
   // Cuts the last three characters, so "a1.txt" becomes "a1.". DHW names are cut the same way, so
   // the keys match.
   name = name.substring(0, name.length() - 3);
   nameToTxtFile.put(name, txtFiles[x]);
  }

  // get dhw file list
  FileFilter filter = new FileFilter()
  {
   public boolean accept(File pathname)
   {
    if (pathname.isDirectory()) return false;
    return pathname.getName().toLowerCase().endsWith("dhw");
   }
  };
  File[] files = dir.listFiles(filter);


  // for each dhw file
  for (int x = 0; x < files.length; x++)
  {
   // read dhw file name
   String name = files[x].getName();
   name = name.substring(0, name.length() - 3);
   File txtFile = (File) nameToTxtFile.get(name);
   if (txtFile == null)
   {
    System.out.println("TXT file not found: " + name);
   }
   else
   {
    processPattern(files[x], txtFile);
   }
  }

  // Parameters are saved once, after all patterns have been processed.
  checker.saveParams();
 }



 private void init()
 {
  // creates map 'maping production string to Production object'
  Production[] prods = grammar.getProductions();
  for (int x = 0; x < prods.length; x++)
  {
   // Keyed by toString(), so the production strings in the annotation files must match it exactly.
   strToProduction.put(prods[x].toString(), prods[x]);
  }

  // create checker
  checker = new Checker();

  // create recognizer
  recognizer = new Recognizer(wizard, grammar);
 }


 private void processPattern(File dhwFile, File txtFile) throws Exception
 {
  // read pattern
  Pattern pat = DHWLoader.read(dhwFile);
  recognizer.setPattern(pat);
  recognizer.initRecognition();

  // detect terminals
  StrokesScanner scanner = new StrokesScanner(recognizer);
  // Terminals must be detected before the reference size is read from the scanner.
  scanner.detectTerminals();

  // The reference size is set per pattern, before any compute call for that pattern.
  checker.setRefWidth(scanner.getRefWidth());
  checker.setRefHeight(scanner.getRefHeight());

  // read text expected results
  BufferedReader reader = new BufferedReader(new FileReader(txtFile));

  // for each line in txt file
  for (String line = reader.readLine(); line != null; line = reader.readLine())
  {
   line = line.trim();

   if (line.length() > 0)
   {
    Reader strReader = new StringReader(line);
    // Each line holds two stroke lists followed by a production. "(0, 1) (2) X" gives boxes for
    // strokes 0-1 and 2 and the production string "X". A list with a syntax error yields null.
    Rectangle rect_1 = readRectangle(strReader, pat, txtFile, line);
    Rectangle rect_2 = readRectangle(strReader, pat, txtFile, line);

    // read production string
    int index = line.lastIndexOf(' ');
    String prodStr = line.substring(index + 1);

    System.out.println(prodStr);

    // read production
    Production prod = (Production) strToProduction.get(prodStr);

    System.out.println(prod + " " + rect_1 + " " + rect_2);

    // do supervised learning
    checker.compute(rect_1, rect_2, prod);
   }
  }
  reader.close();
 }


 // reads a stroke list and returns the bounding box of these strokes
 private Rectangle readRectangle(Reader reader, Pattern pat, File txtFile, String line) throws Exception
 {
  // Numbers are 0-based indices into pat.getStrokes(). An index out of range throws.
  Vector strokes = pat.getStrokes();

  int top = Integer.MAX_VALUE;
  int left = Integer.MAX_VALUE;
  int bottom = Integer.MIN_VALUE;
  int right = Integer.MIN_VALUE;

  // read first char - must be '('
  char c = nextChar(reader);
  if (c != '(')
  {
   printError(txtFile, line);
   return null;
  }

  // read next char
  c = nextChar(reader);

  // parse rectangle
  while (c != ')' && c != 0)
  {
   // parse int
   int value = 0;
   while ('0' <= c && c <= '9')
   {
    value = value * 10 + (c - '0');
    c = nextChar(reader);
   }

   // enlarge bounding box
   Stroke stroke = (Stroke) strokes.get(value);
   Rectangle rect = stroke.getBoundingBox();
   top = Math.min(top, rect.top);
   left = Math.min(left, rect.left);
   // Bottom and right are inclusive. A stroke 10 wide at left 5 gives right 14, and the width is
   // rebuilt as right - left + 1.
   bottom = Math.max(bottom, rect.top + rect.height - 1);
   right = Math.max(right, rect.left + rect.width - 1);


   // pass ',' or delimiter
   if (c != ')' && c != 0)
   {
    c = nextChar(reader);
   }
  }

  // missing closing ')'
  if (c == 0)
  {
   printError(txtFile, line);
   return null;
  }

  // return created rectangle
  return new Rectangle(top, left, right - left + 1, bottom - top + 1);
 }


 // reads next char skipping white spaces
 // returns 0 if there are no more characters to read
 private char nextChar(Reader reader) throws Exception
 {
  int c;

  // skip white spaces
  for (; ;)
  {
   c = reader.read();

   if (c == -1)
   {
    // 0 marks end of input for the callers' loops.
    return 0;
   }

   if (!Character.isWhitespace((char) c))
   {
    break;
   }
  }

  return (char) c;
 }


 private void printError(File file, String line)
 {
  System.out.println("Syntax error: " + line + " in " + file.getName());
 }
}
