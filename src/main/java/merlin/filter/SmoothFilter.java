package merlin.filter;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import merlin.util.MPattern;

/**
 * Smoothes a pattern
 */
public class SmoothFilter extends Filter
{
    /** Smoothes a pattern */
    public MPattern apply (MPattern pat)
    {
        MPattern pat2 = new MPattern (); // the new pattern
        Enumeration strokes = pat.strokes();
        while (strokes.hasMoreElements()) { // for each stroke...
            Vector points = (Vector)strokes.nextElement();
            Vector newStroke = new Vector (); // ... create a new stroke...
            for (int index = 0; index < points.size(); index++)
            {
              // we do not change the first and last points
              if (index == 0 || index == (points.size()-1))
              {
                newStroke.addElement (points.elementAt (index));
              }
              else
              {
                // Neighbours come from the input stroke, so smoothed values never feed into later
                // averages.
                Point p1 = (Point)points.elementAt (index-1);
                Point p2 = (Point)points.elementAt (index);
                Point p3 = (Point)points.elementAt (index+1);
                // Integer division truncates, e.g. (1+2+2)/3 = 1.
                Point newp = new Point ((p1.x+p2.x+p3.x)/3, (p1.y+p2.y+p3.y)/3);
                newStroke.addElement (newp);
              }
            }
            pat2.addStroke (newStroke);
        }
    pat2.ascii = pat.ascii;
    return pat2;
    }
}
