package expressions.trainer;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One line of an annotation file: an id, a label, and either stroke numbers (terminal) or ids of
 * other lines (nonterminal).
 */
public class AnnotationLine
{
	public int id;

	// nonterminal - exmaple : G -> H Z
	// terminal - exmaple : G0
	public String label;

	// for nonterminals contains ids of annotations referenced
	// by nonnterminal label
	// for terminals - contains numbers of strokes
	private List<Integer> elements;
	
	// flags whether label is terminal: true - label is a terminal
	public boolean isTerminal;


	// flags whether the annotation line is correct.
	// false indicate error in annotation line
	public boolean isValid;


	// it is a constructor for correctly specified annotation
	// @elements - can be nonterminals
	public AnnotationLine(int id, String label, int[] elements)
	{
		this.id = id;
		this.label = label;
		// The values are copied into a list, so later changes to the array do not reach this line.
		this.elements = new ArrayList<Integer>();
		for (int x = 0; x < elements.length; x++)
		{
			this.elements.add(elements[x]);
		}
		isValid = true;
		// The line is terminal exactly when the label contains no "->".
		isTerminal = label.indexOf("->") == -1;
	}


	// it is a constructor for annotation with error
	public AnnotationLine(int id, String text)
	{
		this.id = id;
		this.label = text;
		this.elements = new ArrayList<Integer>();
		// Invalid lines keep their raw text as label, have no elements and are never terminal.
		isValid = false;
	}
	
	
	/**
	 * A terminal with id 3, strokes 4 and 5 and label G0 gives "3) <4, 5> G0". Nonterminals use [
	 * ], and invalid lines give only "id) text".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(id);
		buf.append(')');
		if (isValid)
		{
			buf.append(" ");
			if (isTerminal)
			{
				buf.append('<');
			}
			else
			{
				buf.append('[');
			}
			for (int x = 0; x < getElements().size(); x++)
			{
				buf.append(getElements().get(x));
				if (x < getElements().size()-1)
				{
					buf.append(", ");
				}
			}
			if (isTerminal)
			{
				buf.append('>');
			}
			else
			{
				buf.append(']');
			}
			buf.append(' ');
		}

		buf.append(label);
		return buf.toString();
	}
	
	
	/**
	 * Collects every stroke reachable from anno by following nonterminal references. A null anno
	 * yields an immutable empty set.
	 */
	public static Set<Integer> getStrokeNumbers(List<AnnotationLine> annos, AnnotationLine anno)
	{
		if (anno == null)
		{
			return Collections.EMPTY_SET;
		}
		
		Map<Integer, AnnotationLine> map = new HashMap<Integer, AnnotationLine>();
		Set<Integer> result = new HashSet<Integer>();
		Set<Integer> processed = new HashSet<Integer>();
		
		for (AnnotationLine line : annos)
		{
			// If two lines share an id, the later one wins.
			map.put(line.id, line);
		}
		
		addStrokeNumbers(anno, processed, map, result);
		
		return result;
	}
	
	
	private static void addStrokeNumbers(AnnotationLine anno, Set<Integer> processed, Map<Integer, AnnotationLine> map, Set<Integer> result)
	{
		// The processed set stops endless recursion on cyclic references. Invalid lines contribute
		// no strokes.
		if ( ! anno.isValid || processed.contains(anno.id))
		{
			return;
		}
		
		processed.add(anno.id);
		
		for (int x = 0; x < anno.getElements().size(); x++)
		{
			if (anno.isTerminal)
			{
				result.add(anno.getElements().get(x));
			}
			else
			{
				AnnotationLine next = map.get(anno.getElements().get(x));
				// References to ids with no line are skipped.
				if (next != null)
				{
					addStrokeNumbers(next, processed, map, result);
				}
			}
		}
	}
	
	
	/*
	 * Converts string representing an annotation to AnnotationLine
	 */
	public static AnnotationLine lineToAnno(String line, int id)
	{
		// get array of integer literals
		int[] elems = null;

		// A parse exception is treated like a malformed list: the line becomes invalid and keeps
		// its text.
		try
		{
			elems = AnnotationLine.parseArray(line);
		}
		catch (Exception e)
		{
		}

		if (elems == null)
		{
			return new AnnotationLine(id, line);
		}
		
		String prodStr = labelAfterList(line);
		return new AnnotationLine(id, prodStr, elems);
	}


	/*
	 * The label is whatever follows the right delimiter of the list that starts the line, so it
	 * may hold spaces: "[0] Digit -> 1" gives "Digit -> 1".
	 */
	static String labelAfterList(String line)
	{
		int index = line.indexOf(">}])".charAt("<{[(".indexOf(line.charAt(0))));
		return line.substring(index+1).trim();
	}


	/*
	 * Takes a string representing integer numbers separated by delimiters 
	 * and creates an array of these numbers. 
	 * Returns null if the list is malformed. Allowed delimiters are one of: (,[,<,{ 
	 */
	static int[] parseArray(String line) throws Exception
	{
		// "<4, 5> G0" gives {4, 5}; text after the matching right delimiter is ignored, and "<>"
		// gives an empty array. Every non-digit separator ends a number, so "<1,,2>" gives {1, 0,
		// 2}.
		Reader reader = new StringReader(line);

		ArrayList<Integer> result = new ArrayList<Integer>();

		// read first char, it must be a delimiter
		char rightDelimiter;
		char c = nextChar(reader);

		switch (c)
		{
			case '<': rightDelimiter = '>'; break;
			case '{': rightDelimiter = '}'; break;
			case '[': rightDelimiter = ']'; break;
			case '(': rightDelimiter = ')'; break;
			default: return null;
		}

		// read next char
		c = nextChar(reader);

		// parse number list
		while (c != rightDelimiter && c != 0)
		{
			// parse int
			int value = 0;
			while ('0' <= c && c <= '9')
			{
				value = value * 10 + (c - '0');
				c = nextChar(reader);
			}

			// save int
			result.add(value);

			// pass ',' or delimiter
			if (c != rightDelimiter && c != 0)
			{
				c = nextChar(reader);
			}
		}

		// Input ended before the right delimiter.
		if (c == 0)
		{
			return null;
		}

		// copy the found values to int[] array
		int size = result.size();
		int[] res = new int[size];

		for (int x = 0; x < size; x++)
		{
			res[x] = result.get(x);
		}

		return res;
	}


	// reads next char skipping white spaces
	// returns 0 if there are no more characters to read
	static char nextChar(Reader reader) throws Exception
	{
		int c;

		// skip white spaces
		for (; ;)
		{
			c = reader.read();

			if (c == -1)
			{
				// 0 marks end of input, so a literal NUL character also ends parsing.
				return 0;
			}

			if (!Character.isWhitespace((char) c))
			{
				break;
			}
		}

		return (char) c;
	}


	public List<Integer> getElements()
	{
		return elements;
	}

}
