/*
 * Holds a handwritten pattern as strokes, each a Vector of java.awt.Point, plus the character it
 * stands for in ascii and an optional id. loadStrokes and storeOn use one line format: a .COMMENT
 * Prompt line naming the character, then .PEN_DOWN blocks of point lines closed by .PEN_UP. Both
 * map y as 3058 minus the value. The filters read strokes() and build new patterns through
 * addStroke.
 */
package merlin.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class MPattern
{
    private final static boolean DEBUG = false;

    public char ascii;
    public String id;
    /**
     * Each element is a Vector of Point, and getStrokes hands out this vector itself, so changes
     * made through it alter the pattern.
     */
    private Vector strokes_;

    public MPattern ()
    {
	this (null);
    }
    
    public MPattern (String id)
    {
	this.strokes_ = new Vector ();
	this.id = id;
    }
    
    public String getId()
    {
	return id;
    }
    
    public void setId(String id)
    {
	this.id = id;
    }
    
    /** the strokes vector. */
    public Vector getStrokes()
    {
		return strokes_;
	}

    public Enumeration strokes()
    {
        return strokes_.elements();
    }

    /** paints the pattern at the origin of an AWT-Graphics object.
	*/
    public void paint (Graphics g)
    {
	paint (g, 0, 0);
    }

    /** paints the pattern on the AWT-Graphics object g at
	coordinates sx,sy. */
    public void paint (Graphics g, int sx, int sy)
    {
	Color orig = g.getColor();
	g.setColor (Color.black);
	for (int i=0;i<strokes_.size();i++) {
	    Vector v = (Vector)strokes_.elementAt(i);
	    if (v.size()>1) {
		Point curp = (Point)v.firstElement();
		for (int j=1;j<v.size();j++) {
		    Point newp = (Point)v.elementAt(j);
			int CONST = 5;
		    // Coordinates are divided by five with integer division, so (12,7) is drawn at (sx+2,
		    // sy+1); a stroke with one point draws nothing.
		    g.drawLine (sx+curp.x/CONST, sy+curp.y/CONST, sx+newp.x/CONST, sy+newp.y/CONST);
		    curp = newp;
		}
	    }
	}
	g.setColor (orig);
    }
    
    public void addStroke (Vector s)
    {
	strokes_.addElement (s);
    }

    public void loadStrokes (String filename)
    {
	try (FileInputStream fr = new FileInputStream (filename);
	     BufferedReader in = new BufferedReader (
	    new InputStreamReader (fr))) {
	String line;
	boolean readingStroke = false;
	Vector cur = new Vector ();
	while ((line=in.readLine()) != null) {
	    if (line.startsWith (".COMMENT") && line.indexOf ("Prompt")!=-1) {
		int index = line.indexOf ("\"");
		if (index==-1)
		    System.out.println ("Error: Pattern");
		else {
		    ascii = line.charAt (index+1);
		    // A '#' begins a decimal character code, so "#65" sets ascii to 65, the letter 'A'.
		    if (ascii=='#') {
		// take all digits
			char tmp [] = new char[5];
			int i;
			char c;
			for (i=index+2;Character.isDigit(c = line.charAt(i));i++) {
			    tmp [i-index-2] = c;
			}
			String stmp = new String (tmp, 0, i-2-index);
			try {
			    ascii = (char)Integer.parseInt (stmp);
			} catch (NumberFormatException nfe) {
			    System.out.println (nfe.getMessage());
			    System.out.println ("No number found");
			}
		    }
		}
	    }
	    // Lines before a .PEN_DOWN are skipped. While a stroke is read, any non-empty line that
	    // does not start with a digit, such as .PEN_UP, adds the current stroke and starts a new
	    // empty one.
	    if (!readingStroke) {
		if (line.startsWith (".PEN_DOWN"))
		    readingStroke = true;
		continue;
	    } else {
	// search for .PEN_UP...
		if (line.length()>0 && !Character.isDigit(line.charAt(0))) {
		    readingStroke = false;
		    addStroke (cur);
		    cur = new Vector ();
		}
	    }
	    if (line.length()>0 && Character.isDigit(line.charAt(0)) && readingStroke) {
	// xposition
		int index;
		// x runs up to the first space, then the spaces are skipped and y runs up to the next
		// space, so a further field, such as the index storeOn writes, must follow y.
		for (index=0;!Character.isSpaceChar(line.charAt(index));index++);
		String rest = line.substring (0, index).trim();
		int x = Integer.parseInt (rest);
		for (;Character.isSpaceChar (line.charAt(index));index++);
		int tmp = index;
	// yposition
		for (;!Character.isSpaceChar(line.charAt(index));index++);
		rest = line.substring (tmp, index).trim();
		// storeOn does the same subtraction, so a y of 3000 in the file loads as 58 and is written
		// back as 3000.
		int y = 3058 - Integer.parseInt(rest);
		cur.addElement (new Point (x, y));
	    }
	}
		}  catch (FileNotFoundException fnfe) {
		    System.out.println (fnfe.getMessage());
		}  catch (IOException ioe) {
	    System.out.println (ioe.getMessage());
	} catch (NumberFormatException nfe) {
	    System.out.println ("Ouch");
	    System.out.println (nfe.getMessage());
	}
    }
 
    public void storeOn (String filename)
    {
	try (FileWriter fw = new FileWriter (filename)) {
	    int count=0;
	    String s, asciiString;
	    // Letters and digits are written as themselves and any other character as '#' and its
	    // code, for example a space as #32, which loadStrokes reads back.
	    if (Character.isLetterOrDigit(ascii)) {
		asciiString ="" + ascii;
	    } else {
		asciiString = "#"+Integer.toString(ascii); 
	    }
	    s = ".COMMENT Prompt string: \"" + asciiString + "\"\n\n";
	    fw.write (s, 0, s.length());
	    Enumeration en = strokes_.elements();
	    while (en.hasMoreElements()) {
		s = ".PEN_DOWN\n";
		fw.write (s,0,s.length());
		Enumeration en2 = ((Vector)en.nextElement()).elements();
		while (en2.hasMoreElements()) {
		    Point p = (Point)en2.nextElement();
		    // count runs on across all strokes without restarting, and loadStrokes does not read
		    // this third field.
		    s = ""+p.x+" "+(3058-p.y)+" "+count+"\n";
		    fw.write (s,0,s.length());
		    count++;
		}
		s=".PEN_UP\n\n";
		fw.write (s,0,s.length());
	    }
	} catch (IOException e) {
	    System.out.println (e.getMessage());
	}
    }
    
    public String toString() {
    	StringBuffer buf = new StringBuffer();
		Enumeration strks = strokes_.elements();
		while (strks.hasMoreElements()) {
		    Vector stroke = (Vector)strks.nextElement();
		    // Gives one "stroke:n" per stroke, separated by spaces, for example "stroke:3
		    // stroke:5"; a pattern with no strokes gives an empty string.
		    buf.append("stroke:" + stroke.size());
		    if (strks.hasMoreElements())
		        buf.append (' ');
		}
		return buf.toString();
	}
}
