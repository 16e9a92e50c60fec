package ocr.dict;

import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The symbol tree: a "root" node, category nodes holding their names, and one leaf per symbol
 * holding an Item. The file format is plain text, one line per category, symbol, pattern and
 * stroke; a stroke line holds its x y pairs.
 */
public class Dictionary {

	public static final int PATTERNS_COUNT = 8;

	private static final String[][] DEFAULT_SYMBOLS = {
		{"digits", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"},
		{"letters", "a", "b", "c", "d", "g", "i", "k", "l", "m", "n", "o", "s", "x", "y"},
		{"operators", "+", "-", "=", "<=", ">=", "no=", "->", "line"},
		{"brackets", "(", ")", "(sqare", ")sqare", "{", "}", "pole"},
		{"big operators", "sum", "prod", "int", "sqrt"},
		{"constants", "pi", "infty"}
	};

	/** A symbol and its eight patterns; the tree shows its id. */
	public static class Item {
		public String id;
		public Pattern[] patterns = new Pattern[PATTERNS_COUNT];

		public Item(String id) {
			this.id = id;
			for (int x = 0; x < PATTERNS_COUNT; x++) {
				patterns[x] = new Pattern();
			}
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/** One category per group of grammar terminals, each with empty symbols. */
	public static DefaultMutableTreeNode createDefaultTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		for (String[] group : DEFAULT_SYMBOLS) {
			DefaultMutableTreeNode category = new DefaultMutableTreeNode(group[0]);
			for (int x = 1; x < group.length; x++) {
				category.add(new DefaultMutableTreeNode(new Item(group[x]), false));
			}
			root.add(category);
		}
		return root;
	}

	/** Errors are printed, not thrown. */
	public static void save(File file, DefaultMutableTreeNode root) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (int x = 0; x < root.getChildCount(); x++) {
				DefaultMutableTreeNode category = (DefaultMutableTreeNode) root.getChildAt(x);
				writer.write("category " + category.getUserObject());
				writer.newLine();
				for (int y = 0; y < category.getChildCount(); y++) {
					Item item = (Item) ((DefaultMutableTreeNode) category.getChildAt(y)).getUserObject();
					writer.write("symbol " + item.id);
					writer.newLine();
					for (Pattern pattern : item.patterns) {
						writer.write("pattern");
						writer.newLine();
						for (Stroke stroke : pattern.getStrokes()) {
							for (Point point : stroke.getPoints()) {
								writer.write(point.x + " " + point.y + " ");
							}
							writer.newLine();
						}
					}
				}
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads what save wrote; on an error the tree read so far is returned. */
	public static DefaultMutableTreeNode load(File file) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			DefaultMutableTreeNode category = null;
			Item item = null;
			int index = -1;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.startsWith("category ")) {
					category = new DefaultMutableTreeNode(line.substring(9));
					root.add(category);
				} else if (line.startsWith("symbol ")) {
					item = new Item(line.substring(7));
					category.add(new DefaultMutableTreeNode(item, false));
					index = -1;
				} else if (line.equals("pattern")) {
					index++;
				} else if (line.trim().length() > 0) {
					Vector<Point> points = new Vector<Point>();
					StringTokenizer tok = new StringTokenizer(line);
					while (tok.hasMoreTokens()) {
						points.add(new Point(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken())));
					}
					item.patterns[index].addStroke(new Stroke(points));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}
}
