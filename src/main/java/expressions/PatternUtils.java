/*
 * Geometry helpers for patterns: closest-point distance between patterns, rectangle union and
 * bounding boxes in inclusive pixel terms, and a copy into MPattern. Both distance methods scan
 * every pair of points from a large starting value and return early on a zero distance.
 */
package expressions;

import java.util.Iterator;
import java.util.Vector;

import merlin.util.MPattern;

public class PatternUtils {

    /**
     * Returns the smallest Euclidean distance from any point of pat_1 to any point of pat_2 by
     * calling the point-to-pattern method for each point. If either pattern has no points, the
     * 9.9E21 start value is returned.
     */
    public static double distance(Pattern pat_1, Pattern pat_2) {
	double minDist = 9.9E21;

	Iterator iter = pat_1.getStrokes().iterator();

	while (iter.hasNext()) {
		Vector strokes = ((Stroke)iter.next()).getPoints();
	    Iterator points = strokes.iterator();

	    while (points.hasNext()) {
		Point point = (Point)points.next();
		double dist = distance(point, pat_2);

		if (dist == 0.0) {
		    return 0.0;
		} else if (dist < minDist) {
		    minDist = dist;
		}
	    }
	}

	return minDist;
    }

    public static double distance(Point point, Pattern pattern) {
	double minDist = 9.9E21;
	Iterator iter = pattern.getStrokes().iterator();

	while (iter.hasNext()) {
	    Vector strokes = ((Stroke)iter.next()).getPoints();
	    Iterator pointsIter = strokes.iterator();

	    while (pointsIter.hasNext()) {
		Point p = (Point)pointsIter.next();
		// For example, dx 3 and dy 4 give a distance of 5.
		int dx = point.x - p.x;
		int dy = point.y - p.y;
		double dist = Math.sqrt(dx*dx+dy*dy);

		if (dist < minDist) {
		    minDist = dist;

		    if (minDist == 0.0) {
			return 0.0;
		    } 
		}
	    }
	}

	return minDist;
    }


    /** Modifies rect_1 so that it contains both rect_1 and rect_2. */
    public static void uniteRectangles(Rectangle rect_1, Rectangle rect_2) {
	int top = rect_1.top;
	int left = rect_1.left;
	// Bottom and right are inclusive: top 2 with height 3 covers rows 2 to 4, which is why width
	// and height are rebuilt with +1.
	int bottom = rect_1.top + rect_1.height - 1;
	int right = rect_1.left + rect_1.width - 1;
	int top_2 = rect_2.top;
	int left_2 = rect_2.left;
	int bottom_2 = rect_2.top + rect_2.height - 1;
	int right_2 = rect_2.left + rect_2.width - 1;

	top = Math.min(top, top_2);
	left = Math.min(left, left_2);
	bottom = Math.max(bottom, bottom_2);
	right = Math.max(right, right_2);

	rect_1.top = top;
	rect_1.left = left;
	rect_1.width = right - left + 1;
	rect_1.height = bottom - top + 1;
    }

    /** Computes the bounding box for the given list of points. */
    public static Rectangle computeBoundingBox(Vector<Point> points) {
	Iterator<Point> iter = points.iterator();
	// The first point seeds all four edges, so an empty vector makes next throw
	// NoSuchElementException.
	Point p = iter.next();
	int top = p.y;
	int left = p.x;
	int bottom = top;
	int right = left;

	while (iter.hasNext()) {
	    p = iter.next();

	    if (p.x < left)
		left = p.x;

	    if (p.x > right)
		right = p.x;

	    if (p.y < top)
		top = p.y;

	    if (p.y > bottom)
		bottom = p.y;
	}

	// Sizes count pixels inclusively, so a single point gives a 1 by 1 box.
	int width = right - left + 1;
	int height = bottom - top + 1;

	return new Rectangle(top, left, width, height);
    }


    public static MPattern toMerlinPattern(Pattern pat) {
	MPattern result
	    = new MPattern(pat.getId());

	for (Stroke stroke: pat.getStrokes()) {
	    Vector vect = new Vector();

	    for (Point point: stroke.getPoints()) 
		vect.add(new java.awt.Point(point.x, point.y));

	    result.addStroke(vect);
	}

	return result;
    }
}
