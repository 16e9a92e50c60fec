package expressions;

import java.util.Vector;

public class Stroke {

    /** Creates a Stroke containing points and with the given bounding box.
     * It is vital that the boundingBox is the correct bounding box
     * for the points.  If it isn't, strange things can occur. */
    public Stroke(Vector<Point> points, Rectangle boundingBox) {
	points_ = points;
	boundingBox_ = boundingBox;
    }


    /** Creates a Stroke from the specified points. */
    public Stroke(Vector<Point> points) {
	this(points, PatternUtils.computeBoundingBox(points));
    }

    public Vector<Point> getPoints() {
	return points_;
    }

    public Rectangle getBoundingBox() {
	return boundingBox_;
    }

    public int getPointsCount() {
	    return points_.size();
    }

    private Vector<Point> points_;
    private Rectangle boundingBox_;
}
