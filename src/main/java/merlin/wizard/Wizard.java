package merlin.wizard;

import merlin.util.MPattern;

/**
 * A handwriting classifier: compares a pattern with its samples.
 */
public abstract class Wizard
{
    /** One candidate symbol and its distance; smaller is closer. */
    public static class Result
    {
        public String id;
        public int distance;

        public Result (String id, int distance)
        {
            this.id = id;
            this.distance = distance;
        }
    }

    /** the candidates for p, best first */
    public abstract Result[] recognize (MPattern p);
}
