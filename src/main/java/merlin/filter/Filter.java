package merlin.filter;

import merlin.util.MPattern;

/**
 * The base class for every "shape relevant" pattern
 * transformation in Merlin
 */
public abstract class Filter
{
   /** apply the filter to the pattern p and return the
    * resulting pattern (if it makes sense to produce a
    * new pattern -- otherwise apply should work "self"
    * destructive. */
    public abstract MPattern apply (MPattern p);
}
