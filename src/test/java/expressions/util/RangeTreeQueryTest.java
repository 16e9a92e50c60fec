package expressions.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class RangeTreeQueryTest {

    @Test
    void rangeQueryFindsExactlyThePointsInsideTheInclusiveBounds() {
        RangeTree tree = new RangeTree();
        Random random = new Random(5);
        List<int[]> points = new ArrayList<int[]>();
        for (int x = 0; x < 500; x++) {
            // even coordinates only, so an odd bound falls between two neighbouring keys
            int[] p = {2 * random.nextInt(50), 2 * random.nextInt(50)};
            points.add(p);
            tree.add(p[0], p[1], p);
        }
        // top, left, bottom, right; the last two have an x-range and a y-range between two keys
        int[][] queries = {{20, 30, 60, 50}, {0, 0, 99, 99}, {40, 40, 40, 40},
            {20, 31, 60, 31}, {41, 30, 41, 50}};
        for (int[] q : queries) {
            HashSet<Object> expected = new HashSet<Object>();
            for (int[] p : points) {
                if (q[1] <= p[0] && p[0] <= q[3] && q[0] <= p[1] && p[1] <= q[2]) {
                    expected.add(p);
                }
            }
            List<?> found = tree.rangeQuery(q[0], q[1], q[2], q[3]);
            assertEquals(expected, new HashSet<Object>(found));
            assertEquals(expected.size(), found.size(), "each point once");
        }
    }
}
