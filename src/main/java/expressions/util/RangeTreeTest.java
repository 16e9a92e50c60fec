package expressions.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Manual checks for RangeTree; both methods end the JVM with System.exit(0).
 */
public class RangeTreeTest {

  private static final int WIDTH = 200;
  private static final int HEIGHT = 200;
  private static final int POINTS_NUMBER = 1000;


  // Try build a range tree with some points
  public static void test() {

    RangeTree tree = new RangeTree();

    // A fixed seed makes every run insert the same points.
    Random random = new Random(123);
    
    for (int x = 0; x < 20; x++) {
    	tree.add(random.nextInt(WIDTH), random.nextInt(HEIGHT), null);

      if (!tree.isConsistent())
        System.exit(0);

      System.out.println(tree);
    }

    System.out.println("#nodes: " + tree.nodesNumber() + ", depth: " + tree.depth());

    System.exit(0);
  }


  // Try build a range tree with some points and do range queries
  public static void test2() {

    RangeTree tree = new RangeTree();
    Random random = new Random(123);
    
    List points = new ArrayList(POINTS_NUMBER);
    
    // 1000 points on a 200x200 grid, so repeated coordinates are likely.
    for (int x = 0; x < POINTS_NUMBER; x++) {
    	Point point = new Point(random.nextInt(WIDTH), random.nextInt(HEIGHT));

    	points.add(point);
    	tree.add(point.x, point.y, point);
    }

    System.out.println(tree);
    
    int top = 50;
    int bottom = 132;
    int left = 50;
    int right = 132;
    
    // Perform range query with binary tree
    List result = tree.rangeQuery(top, left, bottom, right);
    
    // Point keeps identity equality, so points with equal coordinates are checked separately, and
    // a point returned twice counts once.
    Set set = new HashSet(result);
    boolean failed = false;
    
    // Now check the result: traverse through the list of points and compare
    // whether they are in the set (of result) or not. Do it with help of x,y coordinates.
    for (Iterator iter = points.iterator(); iter.hasNext();) {
    	Point point = ( Point )iter.next();
    	// Brute-force test with the same inclusive bounds as the query.
    	boolean isInRange = (	left <= point.x && 
    												point.x <= right &&
                						top <= point.y &&
                						point.y <= bottom );
    	
    	if (isInRange != set.contains(point)) {
    		failed = true;
    		System.out.println(
    		    "RangeTreeTest FAILED: " + 
                    "[" + point.x + ", " + point.y + "] expected to be " +
                    (isInRange ? "in " : "out of ") +
                    "[" + left + ", " + top + "; " +
                          right + ", " + bottom + "]");

    		// Only the first mismatch is reported.
    		break;
    	}
    	
    	if (isInRange)
    		System.out.println("[" + point.x + ", " + point.y + "]");
    }

    if (!failed)
	  	System.out.println("RangeTreeTest PASSED.");
    
    System.exit(0);
  }
  
  
  
  public static class Point {
  	
    Point(int sx, int sy) {
      this.x = sx;
      this.y = sy;
    }
    
    public int x;
    public int y;
    
    public String toString() {
      return "[" + this.x + ", " + this.y + "]";
    }
  }
}
