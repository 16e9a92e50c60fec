/*
 * Turns a Vector of MPatterns into a SamplesProvider of parallel arrays: ids[i] is the id of
 * pattern i and bytes[i] holds its preprocessed points as {x, y} byte pairs. Each pattern is
 * normalized into a 100 by 100 box, smoothed and then thinned. Its strokes are flattened into one
 * point list, so the arrays do not record where a stroke ends.
 */
package merlin.util;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import merlin.filter.FilterCollection;
import merlin.filter.NormFilter;
import merlin.filter.PointDistanceNormFilter;
import merlin.filter.SmoothFilter;

public class SamplesGenerator
{
    private static final int SIZE = 100;
    private static final int POINT_DISTANCE = 49;
    public static SamplesProvider generate(Vector v)
    {

        int size = v.size();
        byte[][][] bytes = new byte[size][][];
        String[] ids = new String[size];

        NormFilter nf = new NormFilter (SIZE, SIZE);
        SmoothFilter sf = new SmoothFilter ();
        // The threshold is a squared distance in normalized units: after (10,10), a point at
        // (14,14) gives 32 and is dropped, while one at (17,10) gives 49 and is kept.
        PointDistanceNormFilter psnf = new PointDistanceNormFilter (POINT_DISTANCE);
        Vector prep = new Vector ();
        prep.addElement (nf);
        prep.addElement (sf);
        prep.addElement (psnf);
        FilterCollection preprocessor = new FilterCollection (prep);

        for(int i=0; i < size; i++)
        {
            // Ids are read from the input patterns first, because each filter returns a new
            // MPattern that copies ascii but not id.
            ids[i] = ((MPattern)v.elementAt(i)).getId();
        }

        for (int i=0;i<size;i++) {
            MPattern p = (MPattern)v.elementAt(i);
            p = preprocessor.apply (p);

            int pointsCount = 0;
            Enumeration en = p.strokes();
            while (en.hasMoreElements()) {
                pointsCount += ((Vector)en.nextElement()).size();
            }

            bytes[i] = new byte[pointsCount][];
            int index = 0;
            Enumeration en1 = p.strokes();
            while (en1.hasMoreElements()) {
                Vector points = (Vector)en1.nextElement();
                // loop for one stroke of the current pattern
                for (int k=0;k<points.size();k++)
                {
                    Point pn = (Point)points.elementAt(k);
                    // After NormFilter and smoothing the coordinates lie within 0..99, which a
                    // signed byte holds unchanged.
                    bytes[i][index] = new byte[] {(byte)pn.x,(byte)pn.y};
                    index++;
                }
            }
        }

        return( new Provider(bytes, ids) );

    }


    private static class Provider extends SamplesProvider
    {
        private byte[][][] bytes;
        private String[] ids;
        Provider(byte[][][] bytes, String[] ids)
        {
            this.bytes = bytes;
            this.ids = ids;
        }
        public String[] getIds()
        {
            return(ids);
        }
        public byte[][][] getBytes()
        {
            return(bytes);
        }
    }

}
