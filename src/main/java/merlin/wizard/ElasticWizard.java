package merlin.wizard;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.util.SamplesGenerator;
import merlin.util.SamplesProvider;

/**
 * Elastic matching: the input is preprocessed the way SamplesGenerator preprocesses the samples,
 * then aligned with every sample by dynamic time warping over the point sequences. The distance
 * is the mean distance of the aligned points, in the 100x100 sample box, times SCALE.
 */
public class ElasticWizard extends Wizard
{
    /** puts a symbol's own variants below the callers' cut-offs (500, 600), most others above */
    private static final int SCALE = 70;
    private SamplesProvider provider;

    /** classifies with the built-in samples */
    public ElasticWizard ()
    {
        this (new SamplesProvider.Original());
    }

    public ElasticWizard (SamplesProvider provider)
    {
        this.provider = provider;
    }

    /** one result per id, the distance of its closest sample, best first */
    public Result[] recognize (MPattern p)
    {
        Vector v = new Vector ();
        v.add (p);
        byte[][] input = SamplesGenerator.generate (v).getBytes()[0];
        String[] ids = provider.getIds();
        byte[][][] samples = provider.getBytes();
        Map<String, Result> best = new LinkedHashMap<String, Result> ();
        for (int i = 0; i < samples.length; i++) {
            int d = distance (input, samples[i]);
            Result r = best.get (ids[i]);
            if (r == null) best.put (ids[i], new Result (ids[i], d));
            else if (d < r.distance) r.distance = d;
        }
        Result[] results = best.values().toArray (new Result[0]);
        Arrays.sort (results, (a, b) -> Integer.compare (a.distance, b.distance));
        return results;
    }

    /** dynamic time warping: the cheapest alignment's cost divided by its length */
    private static int distance (byte[][] a, byte[][] b)
    {
        double[][] cost = new double[a.length][b.length];
        int[][] steps = new int[a.length][b.length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                double dx = a[i][0] - b[j][0];
                double dy = a[i][1] - b[j][1];
                double c = Math.sqrt (dx*dx + dy*dy);
                // the cheapest of the three predecessors, diagonal first on ties
                double prev = 0;
                int prevSteps = 0;
                if (i > 0 && j > 0) {
                    prev = cost[i-1][j-1];
                    prevSteps = steps[i-1][j-1];
                }
                if (i > 0 && (j == 0 || cost[i-1][j] < prev)) {
                    prev = cost[i-1][j];
                    prevSteps = steps[i-1][j];
                }
                if (j > 0 && (i == 0 || cost[i][j-1] < prev)) {
                    prev = cost[i][j-1];
                    prevSteps = steps[i][j-1];
                }
                cost[i][j] = prev + c;
                steps[i][j] = prevSteps + 1;
            }
        }
        double mean = cost[a.length-1][b.length-1] / steps[a.length-1][b.length-1];
        return (int) (mean * SCALE);
    }
}
