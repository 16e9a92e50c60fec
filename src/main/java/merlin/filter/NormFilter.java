package merlin.filter;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import merlin.util.MPattern;

/**
 * A filter for normalizing MPatterns.
 * The goal is getting MPatterns which are independent
 * from their original position and size.
 */
public class NormFilter extends Filter
{
    private int width, height;

    /**
     * One is subtracted so that output coordinates run from 0 to width-1 and 0 to height-1.
     */
    public NormFilter (int width, int height)
    {
	this.width =  width-1;
	this.height = height-1;
    }

    /** apply this NormFilter to a pattern and return the
     * (normalized) output pattern */
    public MPattern apply (MPattern pat)
    {
	// Assumes the first stroke has at least one point.
	if (!pat.strokes().hasMoreElements()) return pat; // no strokes at all
	// get border coordinates
	Point tmp = (Point)((Vector)pat.strokes().nextElement()).firstElement();
	int xmax, xmin, ymax, ymin; // get xmax, xmin, ymax, and ymin
	xmin = xmax = tmp.x;
	ymin = ymax = tmp.y;
	Enumeration str = pat.strokes();
	while (str.hasMoreElements()) {
	    Enumeration pts = ((Vector)str.nextElement()).elements();
	    while (pts.hasMoreElements()) {
		Point p = (Point)pts.nextElement();
		if (p.x < xmin) xmin = p.x;
		if (p.y < ymin) ymin = p.y;
		if (p.x > xmax) xmax = p.x;
		if (p.y > ymax) ymax = p.y;
	    }
	}
	// calc the middle of the pattern
	double xm = (xmax+xmin)/2.;
	double ym = (ymax+ymin)/2.;
	// calc the size of the pattern, take the largest value
	double dx = (xmax-xmin)/2.;
	double dy = (ymax-ymin)/2.;
	// The larger half-extent scales both axes, so the aspect ratio is kept and the narrower axis
	// ends up centred.
	double delta = Math.max (dx, dy);
	// points that all coincide keep their place at the centre
	if (delta == 0) delta = 1;
	// the "middle" of the sample area
	double centerx = width/2.;
	double centery = height/2.;
	/* a point with coords. -1.0 <= x <= 1.0 and -1.0 <= y <= 1.0 will
	   now be mapped to a point with 0 <= x <= width and 0 <= y <= height. */
	MPattern pat2 = new MPattern (); // the new pattern
	str = pat.strokes();
	while (str.hasMoreElements()) { // for each stroke
	    Vector stroke = new Vector (); // create a new stroke...
	    Vector pts = (Vector)str.nextElement();
	    for (int i=0;i<pts.size();i++) {
		Point p = (Point)pts.elementAt(i);
		Point newp = new Point ();
		// scale [-1.0; 1.0] to [-centerx; centerx]=[0; width]
		newp.x = (int)(centerx + centerx*((p.x-xm)/delta));
		newp.y = (int)(centery + centery*((p.y-ym)/delta));
		stroke.addElement (newp);
	    }
	    pat2.addStroke (stroke);
	}
	// Only ascii is carried over, so the new pattern's id is null.
	pat2.ascii = pat.ascii;
	return pat2;
    }
}
