/*
 * Reads and writes patterns in a plain text form where each line is one stroke, given as
 * whitespace-separated x y integer pairs. readPattern skips blank lines and shifts the result so
 * its smallest x and y become zero. toMPattern copies the points into an MPattern.
 */
package expressions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utilities {

    public static Pattern readPattern(File file) {
	try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
	    Pattern pattern = new Pattern();
	    String line = reader.readLine();

	    while (line != null) {
		line = line.trim();

		if (line.length() == 0) {
		    line = reader.readLine();
		    continue;
		}
		
		StringTokenizer tok = new StringTokenizer(line);
		String str;
		Vector<Point> points = new Vector<Point>();

		while (tok.hasMoreTokens()) {
		    str = tok.nextToken();
		    
		    // A non-number throws NumberFormatException, and an odd count of numbers on a line
		    // makes the next nextToken throw NoSuchElementException; neither is an IOException.
		    int sx = Integer.parseInt(str);
		    
		    str = tok.nextToken();
		    
		    int sy = Integer.parseInt(str);
		    
		    points.add(new Point(sx, sy));
		}
		
		pattern.addStroke(new Stroke(points));
		line = reader.readLine();
	    }

	    // Shifting happens after every stroke is read, so all points and boxes move by the same
	    // minimum.
	    DHWLoader.moveToOrigin(pattern);

	    return pattern;
	}
	catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    public static void writePattern(File file, Pattern pattern) {
	try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {

	    for (Stroke stroke : pattern.getStrokes()) {
		for (Point point : stroke.getPoints()) {
		    // Each point writes "x y " with a trailing space, which the reader's tokenizer
		    // ignores, so the file reads back as the same strokes shifted to the origin.
		    writer.write(point.x  + " " + point.y + " ");
		}

		writer.newLine();
	    }

	    writer.flush();
	}
	catch (Exception e) {
	    // Failures are only printed, so the caller cannot tell whether the file was written.
	    e.printStackTrace();
	}
    }


    public static merlin.util.MPattern toMPattern(Pattern pat) {
	merlin.util.MPattern mpat
	    = new merlin.util.MPattern(pat.getId());

	for (Stroke stroke: pat.getStrokes()) {
	    Vector vect = new Vector();

	    for (Point point: stroke.getPoints()) 
		vect.add(new java.awt.Point(point.x, point.y));

	    mpat.addStroke(vect);
	}

	return mpat;
    }
}
