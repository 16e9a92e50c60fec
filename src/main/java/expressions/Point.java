package expressions;

/**
 * Fields are public and mutable; loaders shift points in place.
 */
public class Point {

    /** Creates a new point with the given x and y coordinates. */
    public Point(int sx, int sy) {
	x = sx;
	y = sy;
    }

    public int x;
    public int y;
}
