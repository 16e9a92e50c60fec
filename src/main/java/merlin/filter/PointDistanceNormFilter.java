package merlin.filter;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import merlin.util.MPattern;

/**
 * A filter to normalize the distance between the connected points of a stroke,
 * that means deletes points IF their distance is smaller than a treshold
 */
public class PointDistanceNormFilter extends Filter
{
    private int threshold;

    public PointDistanceNormFilter (int threshold)
    {
        this.threshold = threshold;
    }

    /** apply this filter to a pattern and return the
     * (normalized) output pattern */
    public MPattern apply (MPattern pat)
    {
    	MPattern pat2 = new MPattern (); // the new pattern
		Enumeration strokes = pat.strokes();
		while (strokes.hasMoreElements()) { // for each stroke...
		    Vector points = (Vector)strokes.nextElement();
		    Vector newStroke = new Vector (); // ... create a new stroke...
		    // Each point is measured against the last point kept, not the previous input point. So
		    // the first point is always kept, the last may be dropped, and an empty stroke stays
		    // empty.
		    for (int index = 0; index < points.size(); index++)
		    {
		    	// if this is the first point for a stroke, add the point to the stroke
		    	if (index == 0)
		        {
		          newStroke.addElement (points.elementAt (index));
		        }
		        else
	            // if this is not the first point of the stroke, add the point to the stroke
		        // iff its squared distance to the last point of the stroke is greater or equal than the given threshold
		        {
		          if (distance ((Point)newStroke.lastElement(), (Point)points.elementAt (index)) >= threshold)
		          {
		            newStroke.addElement (points.elementAt (index));
		          }
        		}
		    }
		    pat2.addStroke (newStroke);
		}
	pat2.ascii = pat.ascii;
	return pat2;
    }

    /** the squared distance between two points */
    private int distance(Point p1, Point p2)
    {
      // The squared value avoids a square root.
      return ((p1.x -p2.x)*(p1.x -p2.x)) + ((p1.y -p2.y)*(p1.y -p2.y));
    }
}
