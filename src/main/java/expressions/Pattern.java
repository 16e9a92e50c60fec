/*
 * Holds a drawn figure as an ordered list of strokes, with an optional id, a running point count
 * and a bounding box. addStroke is the only method that grows the count and the box, so strokes
 * added through the vector returned by getStrokes leave both unchanged. paint draws each stroke as
 * connected segments scaled by zoom, colouring one chosen stroke red and annotated ones magenta.
 * toMerlinPattern copies the points into MPattern form.
 */
package expressions;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

public class Pattern {

    public Pattern() {
	this(null);
    }

    public Pattern(String id) {
	    id_ = id;
	    pointsCount_ = 0;
	    // The box stays null until the first stroke is added, so callers must handle null for an
	    // empty pattern.
	    boundingBox_ = null;
    }

    public String getId() {
	    return id_;
    }

    public void setId(String id) {
	    id_ = id;
    }

    public Vector<Stroke> getStrokes() {
	return strokes_;
    }

    public boolean isEmpty() {
	return strokes_.size() == 0;
    }

    public void erase() {
	// A new vector replaces the old one rather than clearing it, so a vector handed out earlier by
	// getStrokes keeps the old strokes.
	strokes_ = new Vector<Stroke>();
	pointsCount_ = 0;
	boundingBox_ = null;
    }

    public void addStroke(Stroke s) {
	    strokes_.addElement(s);
	    pointsCount_ += s.getPointsCount();

	    Rectangle rect = s.getBoundingBox();

	    // The first stroke's box is copied rather than kept, so uniting later boxes into it never
	    // changes that stroke's own rectangle.
	    if (boundingBox_ == null) 
		boundingBox_ = new Rectangle(rect.top, rect.left, 
					     rect.width, rect.height);
	    else 
		PatternUtils.uniteRectangles(boundingBox_, rect);
    }

    public int getPointsCount() {
	return pointsCount_;
    }

    public Rectangle getBoundingBox() {
	return boundingBox_;
    }

    public void paint(Graphics g, double zoom) {
	// A strokeNumber of -1 matches no index and the empty set marks none, so every stroke is drawn
	// in black.
	paint(g, 0, 0, zoom, -1, Collections.EMPTY_SET);
    }


    public void paint(Graphics g, int sx, int sy, double zoom,
                      int strokeNumber, Set annoStrokes)
    {
        paint(g, sx, sy, zoom, false, strokeNumber, annoStrokes);
    }

    public void paint(Graphics g, int sx, int sy, double zoom, 
		      boolean thickPen, int strokeNumber, Set annoStrokes) 
    {
	Color orig = g.getColor();

	for (int i = 0 ; i < strokes_.size() ; i++) {
		// When a stroke is both selected and annotated, the red highlight takes priority over
		// magenta.
		if(strokeNumber == i)
			g.setColor(Color.RED);
		else if(annoStrokes.contains(Integer.valueOf(i)))
			g.setColor(Color.MAGENTA);  // If anotated, stroke drawn in magenta
		else
			g.setColor(Color.BLACK);
		Vector v = strokes_.elementAt(i).getPoints();

	    // A stroke of one point draws nothing, because a segment needs two points.
	    if (v.size() > 1) {
			Point curp = (Point) v.firstElement();

			for (int j = 1 ; j < v.size() ; j++) {
				Point newp = (Point) v.elementAt(j);

				// Each coordinate is scaled, then offset, then truncated toward zero. For example,
				// x 10 with zoom 1.5 and sx 4 gives 19.
				int bx = (int) (sx + curp.x * zoom);
				int by = (int) (sy + curp.y * zoom);
				int ex = (int) (sx + newp.x * zoom);
				int ey = (int) (sy + newp.y * zoom); 

				g.drawLine(bx, by, ex, ey);

				if (thickPen) {
				    // The second line is shifted across the segment's main direction: one pixel
				    // down for mostly horizontal segments, and one pixel right otherwise.
				    if (Math.abs(ex-bx) > Math.abs(ey-by))
				       g.drawLine(bx, by+1, ex, ey+1);
				    else
				       g.drawLine(bx+1, by, ex+1, ey);
				}

				curp = newp;
			}
	    }
	}

	// Restoring the colour leaves the caller's Graphics as it was before painting.
	g.setColor(orig);
    }

    public String toString() {
	    StringBuffer buf = new StringBuffer();
	    Enumeration strks = strokes_.elements();

	    while (strks.hasMoreElements()) {
		Vector points = ((Stroke)strks.nextElement()).getPoints();

		// Two strokes of 3 and 5 points give "stroke:3 stroke:5".
		buf.append("stroke:" + points.size());

		if (strks.hasMoreElements())
		    buf.append(' ');
	    }

	return buf.toString();
    }


    public merlin.util.MPattern toMerlinPattern() {
	    merlin.util.MPattern merlinPattern = new merlin.util.MPattern(id_);

	    for (Stroke stroke: strokes_) {
            Vector vect = new Vector();
            for (Point point: stroke.getPoints()) 
                vect.add(new java.awt.Point(point.x, point.y));
            merlinPattern.addStroke(vect);
	    }

	    return merlinPattern;
    }


    private String id_;
    private Vector<Stroke> strokes_ = new Vector<Stroke>();
    private Rectangle boundingBox_;
    private int pointsCount_;
}
