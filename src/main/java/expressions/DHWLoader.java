package expressions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads DHW pen-trace files into Patterns, normalising coordinates so the smallest x becomes 0 and
 * the y axis is mirrored.
 */
public class DHWLoader {

    /** Read the specified DHW file returning null if an error occurs. */
    public static Pattern read(File file) {
	try (FileInputStream fis = new FileInputStream(file)) {
	    return read(fis);
	}
	catch (IOException e) {
	    return null;
	}
    }

    /** Read the contents of the given FileInputStream re-interpreting
     * it as DHW data.  Note, this returns null if an error in
     * reading occurs. */
    public static Pattern read(FileInputStream fis) {
	Pattern pattern = new Pattern();

	try {
	    // The first 40 bytes are a header whose contents are skipped unread.
	    for (int x = 0 ; x < 40 ; x++)
		fis.read();
                                                                                
	    while (readStroke(pattern, fis))
		;
	} 
	catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
                                                                                
	flip(pattern);

	return pattern;
    }


    /** Read a pattern Stroke from the DHW file and adds it to
     * pattern.  @return true iff a new stroke was loaded,
     * otherwise false. */
    private static boolean readStroke(Pattern pattern, FileInputStream fis) 
	throws IOException 
    {
	Vector<Point> stroke = new Vector<Point>();
	boolean penDown = false;

	do {
	    int b = fis.read();

	    if (b == -1)
		return false;

	    // Only a byte whose top five bits are 10000 starts a stroke; any other byte is skipped
	    // together with the byte after it, so records before a stroke are consumed in pairs. End
	    // of file here ends loading.
	    penDown = (b & 0xf8) == 0x80;

	    if (!penDown)
		fis.read();
	}
	while (!penDown);

	boolean penUp = false;

	do {
	    int b = fis.read();

	    // A high bit on the first byte of a point marks pen-up: that byte is dropped and the point
	    // read from the following bytes is the stroke's last. A read of -1 also has this bit set,
	    // so end of file inside a stroke still ends the loop.
	    if ((b & 0x80) > 0) {
		penUp = true;
		b = fis.read();
	    }

	    stroke.add(readPoint(b, fis));
	}
	while (!penUp);

	pattern.addStroke(new Stroke(stroke));
                                                                                
	return true;
    }
                                                                                
    private static Point readPoint(int firstByte, FileInputStream fis) 
	throws IOException 
    {
	// Each coordinate is two 7-bit groups, low first: bytes 5 then 2 give 5 + 2 * 128 = 261.
	int x = firstByte + fis.read() * 128;
	int y = fis.read() + fis.read() * 128;

	return new Point(x, y);
    }

    /** Performs a vertical flip. */
    private static void flip(Pattern pattern) {
	int min_x = 9999999;
	int max_y = 0;
                                                                                
	// work out min x and max y
	for (Stroke stroke : pattern.getStrokes()) {
	    for (Point p : stroke.getPoints()) {
		if (p.x < min_x) min_x = p.x;
		if (p.y > max_y) max_y = p.y;
	    }
	}
                                                                                
	// move every point to be relative to a different origin
	for (Stroke stroke : pattern.getStrokes()) {
	    // Stroke and pattern boxes are stored, not recomputed, so they are moved in place with the
	    // same transform as the points.
	    Rectangle box = stroke.getBoundingBox();
                                                                                
	    box.left -= min_x;
	    box.top = max_y - box.top - box.height + 1;
                                                                                
	    for (Point p : stroke.getPoints()) {
		p.x -= min_x;
		p.y = max_y - p.y;
	    }
	}
                                                                                
	Rectangle box = pattern.getBoundingBox();
	// a file of no strokes has no box
	if (box == null)
	    return;
                                                                                
	box.left -= min_x;
	box.top = max_y - box.top - box.height + 1;
    }

    /**
     * Shifts points and boxes so the smallest x and y become 0, keeping each stored box in step
     * with its points.
     */
    public static void moveToOrigin(Pattern pattern) {
	int min_x = 9999999;
	int min_y = 9999999;
                                                                                
	// determine min x and min y
	for (Stroke stroke : pattern.getStrokes()) {
	    for (Point p : stroke.getPoints()) {
		if (p.x < min_x) min_x = p.x;
		if (p.y < min_y) min_y = p.y;
	    }
	}
                                                                                
	// move every point to be relative to the upper left corner of
	//   the bounding box
	for (Stroke stroke : pattern.getStrokes()) {
	    Rectangle box = stroke.getBoundingBox();
                                                                                
	    box.left -= min_x;
	    box.top -= min_y;
                                                                                
	    for (Point p : stroke.getPoints()) {
		p.x -= min_x;
		p.y -= min_y;
	    }
	}
                                                                                
	Rectangle box = pattern.getBoundingBox();
                                                                                
	box.left -= min_x;
	box.top -= min_y;
    }


    public static List loadPatterns(String dirName, String fileName) 
	throws FileNotFoundException, IOException 
    {
	// The DHW data and its description share a base name and are joined with a slash.
	File file = new File(dirName + "/" + fileName + ".dhw");
	FileInputStream fis = new FileInputStream(file);
	Pattern pattern = read(fis);

	fis.close();
	// read prints the error and returns null; the caller is told by an exception
	if (pattern == null)
	    throw new IOException("cannot read " + file);

	// get all of the strokes from the DHW file as a vector so we
	//   can pick out individual strokes easily
	Vector<Stroke> strokes = pattern.getStrokes();
	List patterns = new ArrayList();

	File descFile = new File(dirName + "/" + fileName + ".txt");
	int counter = 0;
	try (BufferedReader reader = new BufferedReader(new FileReader(descFile))) {
	    String line = reader.readLine();

	    // Each token is id(marks). Every character between the parentheses consumes the next
	    // stroke of the file in order: '*' adds it to this pattern, anything else skips it.
	    // "a(*-*)" takes strokes 0 and 2, and the next token starts at stroke 3. More marks than
	    // strokes makes elementAt throw. The marks open at the last '(', so an id such as "(sqare"
	    // may hold one.
	    while (line != null) {
		StringTokenizer tokenizer = new StringTokenizer(line);

		while (tokenizer.hasMoreTokens()) {
		    String token = tokenizer.nextToken();
		    int index = token.lastIndexOf('(');
		    String id = token.substring(0, index);
		    Pattern pat = new Pattern(id);
		    int length = token.length();

		    for (int x = index+1 ; x < length-1 ; x++) {
			if (token.charAt(x) == '*')
			    pat.addStroke(strokes.elementAt(counter));

			counter++;
		    }

		    // The strokes are shared with the loaded pattern rather than copied, so this shift
		    // also moves them there.
		    moveToOrigin(pat);
		    patterns.add(pat);
		}

		line = reader.readLine();
	    }
	}

	return patterns;
    }
}
