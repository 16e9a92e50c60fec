/*
 * Finds candidate terminal symbols by sending each run of one, two or three consecutive strokes to
 * the OCR classifier. detectTerminals copies the pattern's strokes into an array and wraps each in
 * a Vertex that keeps a forward-only list of nearby strokes. It then calls check for every window,
 * and check records the stroke index sets as segments in the recognizer's shared segment table.
 * check also widens the inherited reference symbol size and accumulates OCR timing counters, which
 * detectTerminals resets on each run.
 */
package expressions.formulae;

import expressions.Pattern;
import expressions.Point;
import expressions.Rectangle;
import expressions.Stroke;

import java.util.BitSet;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.wizard.Wizard;

public class LinearScanner extends StrokesScanner {

	/**
	 * Milliseconds accumulated across classifier.recognize calls, measured with the wall clock.
	 */
	private long ocrTime;	// time spent in OCR calls
	private int ocrRequestsCount;

	public LinearScanner(Recognizer recognizer) {
		super(recognizer);
	}

	@Override
	public void detectTerminals() {
		// Counters are cleared here, so they describe only the latest scan.
		ocrTime = 0;
		ocrRequestsCount =0;

		// initialize fields
		pattern = recognizer.getPattern();
		segments = recognizer.getSegments();

		// get Merlin strokes for this pattern
		Vector[] merlinStrokes = getMerlinStrokes();

		// put pattern strokes into the array
		Vector<Stroke> strokes = pattern.getStrokes();
		// Array positions must match the Merlin stroke positions, because the same index selects
		// both and becomes the segment's stroke index.
		int length = strokes.size();
		Stroke[] patternStrokes = new Stroke[length];
		{
			int index = 0;
			for (Stroke stroke : strokes) {
				patternStrokes[index++] = stroke;
			}
		}

		// create vertices
		Vertex[] vertices = new Vertex[length];
		for (int x = 0; x < length; x++) {
			vertices[x] = new Vertex(patternStrokes[x], x);
		}

		// determine neigbours
		for (int  x = 0; x < length; x++) {
			Vertex v = vertices[x];
			// Only later vertices are tested, so each neighbour relation is stored once, on the
			// lower-indexed vertex.
			for (int y = x + 1; y < length; y++) {
				if (isNeighbour(v, vertices[y])) {
					v.neighbours.add(vertices[y]);
				}
			}
		}

		for (int x = 0; x < length; x++) {

			// check length of one stroke
			{
				MPattern mpat = new MPattern();
				mpat.addStroke(merlinStrokes[x]);
				Pattern pat = new Pattern();
				pat.addStroke(patternStrokes[x]);
				// An index of -1 tells check that the slot is empty, so the segment holds only
				// stroke x.
				check(mpat, pat.getBoundingBox(), pat.getPointsCount(), x, -1, -1);
			}

			// check length of two strokes
			if (x < length - 1) {
				boolean nextIsNeighbour = isNeighbour(vertices[x], vertices[x + 1]);
				MPattern mpat = new MPattern();
				mpat.addStroke(merlinStrokes[x]);
				mpat.addStroke(merlinStrokes[x + 1]);
				Pattern pat = new Pattern();
				pat.addStroke(patternStrokes[x]);
				pat.addStroke(patternStrokes[x + 1]);
				check(mpat, pat.getBoundingBox(), pat.getPointsCount(), x, x + 1, -1);

				// check length of three strokes
				if (x < length - 2) {
					int edgesCount = nextIsNeighbour ? 1 : 0;
					if (isNeighbour(vertices[x], vertices[x + 2])) {
						edgesCount++;
					}
					if (edgesCount == 1 && isNeighbour(vertices[x + 1], vertices[x + 2])) {
						edgesCount++;
					}
					mpat = new MPattern();
					mpat.addStroke(merlinStrokes[x]);
					mpat.addStroke(merlinStrokes[x + 1]);
					mpat.addStroke(merlinStrokes[x + 2]);
					pat = new Pattern();
					pat.addStroke(patternStrokes[x]);
					pat.addStroke(patternStrokes[x + 1]);
					pat.addStroke(patternStrokes[x + 2]);
					check(mpat, pat.getBoundingBox(), pat.getPointsCount(), x, x + 1, x + 2);
				}
			}
		}
	}


	/**
	 * Runs one OCR request and turns each close enough match with a known terminal into a
	 * derivation node. Index slots may be -1 when fewer than three strokes are involved.
	 */
	private void check(MPattern mpat, Rectangle rect, int pointsCount, int index1, int index2, int index3) {
		// check the pattern by calling the OCR
		long time = System.currentTimeMillis();
		Wizard.Result[] results = classifier.recognize(mpat);
		ocrTime += System.currentTimeMillis() - time;
		ocrRequestsCount++;

		// process matches
		for (int x = 0; x < results.length; x++) {
			// Matches at DISTANCE_TRESHOLD or more are dropped without touching the segment table.
			if (results[x].distance < DISTANCE_TRESHOLD) {
				Terminal term = grammar.getTerminal(results[x].id);
				if (term != null) {

					// estimate the size of a typical symbol
					if (isVariable(results[x].id) || isNumber(results[x].id)) {
						// refWidth and refHeight only ever grow here, ending as the largest box
						// that matched a variable or number.
						if (refWidth < rect.width) {
							refWidth = rect.width;
						}
						if (refHeight < rect.height) {
							refHeight = rect.height;
						}
					}

					// prepare a segment
					BitSet bits = new BitSet();
					bits.set(index1);
					if (index2 >= 0) {
						bits.set(index2);
						if (index3 >= 0) {
							bits.set(index3);
						}
					}

					// look up the segment in the table
					Segment seg = segments.getSegment(bits);
					if (seg == null) {
						seg = new Segment(rect, bits, segments);
						segments.add(seg);

						// prevent lines from being treated as a terminals
						// prevent brackets from being treated as a terminals
						boolean isLine = false;
						boolean isBracket = false;
						for (int i = 0; i < results.length; i++) {
							if ("line".equals(results[x].id) || "-".equals(results[x].id)) {
								isLine = true;
								break;
							}
							if (isBracket(results[x].id)) {
								isBracket = true;
								break;
							}
						}
						// A new segment is registered as a terminal segment unless the match is
						// "line", "-" or a bracket.
						if (! isLine && ! isBracket) {
							segments.storeTerminalSegment(seg);
						}
					}
					double penalty = computePenalty(results[x].distance, rect, pointsCount);
					seg.addDerivationNode(term, penalty, grammar);
				}
			}
		}
	}

	/**
	 * Two strokes are neighbours when both the gap between their bounding boxes and their closest
	 * point distance are within a quarter of the largest box side. For example, if the largest
	 * side is 40, the threshold is 10.
	 */
	private boolean isNeighbour(Vertex v1, Vertex v2) {
		Stroke s1 = v1.stroke;
		Stroke s2 = v2.stroke;
		Rectangle r1 = s1.getBoundingBox();
		Rectangle r2 = s2.getBoundingBox();
		int dist = Math.max(
			intervalDistance(r1.top, r1.top + r1.height - 1, r2.top, r2.top + r2.height - 1),
			intervalDistance(r1.left, r1.left + r1.width - 1, r2.left, r2.left + r2.width - 1)
		);
		int maxSize = Math.max(Math.max(r1.height, r1.width), Math.max(r2.height, r2.width));
		double treshold = 0.25 * maxSize;
		return dist <= treshold && strokesDistance(s1, s2) <= treshold;
	}

	/**
	 * Measures the gap between two inclusive ranges. For example, [0,4] and [7,9] give 3, and
	 * overlapping ranges give 0.
	 */
	private int intervalDistance(int aLow, int aHigh, int bLow, int bHigh) {
		if (aHigh < bLow) return bLow - aHigh;
		if (bHigh < aLow) return aLow - bHigh;
		else return 0;
	}

	/**
	 * Finds the smallest approximate point distance over all point pairs, which costs the product
	 * of the two point counts. It returns Integer.MAX_VALUE if either stroke has no points.
	 */
	private int strokesDistance(Stroke s1, Stroke s2) {
		int dist = Integer.MAX_VALUE;
		for (Point p1 : s1.getPoints()) {
			for (Point p2 : s2.getPoints()) {
				int dx = Math.abs(p1.x - p2.x);
				int dy = Math.abs(p1.y - p2.y);
				// The estimate is never below max(dx, dy), so pairs whose larger offset already
				// reaches the best distance are skipped.
				if (Math.max(dx, dy) < dist) {
					// max + min/2: for example dx=3, dy=4 gives 7 - (4-1)/2 = 6.
					int d = dx + dy - (Math.max(dx, dy) - Math.abs(dx - dy)) / 2;
					if (d < dist) {
						dist = d;
					}
				}
			}
		}
		return dist;
	}

}
