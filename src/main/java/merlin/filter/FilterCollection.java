/*
 * Chains filters: apply passes the pattern through each filter in vector order, each getting the
 * previous result, and returns the last result.
 */
package merlin.filter;

import java.util.Enumeration;
import java.util.Vector;

import merlin.util.MPattern;

/**
 * A collection of filter which can be applied to a pattern
 */
public class FilterCollection extends Filter
{
   private Vector filters;

   public FilterCollection()
   {
   }

   public FilterCollection (Vector filters)
   {
	this();
	this.filters = filters;
   }

   public void setFilters (Vector filters)
   {
	this.filters = filters;
   }

   public MPattern apply (MPattern p)
   {
	// The filters must be set through the constructor or setFilters before apply is called; an
	// empty vector returns p unchanged.
	Enumeration en = filters.elements();
	while (en.hasMoreElements()) {
	   Filter f = (Filter)en.nextElement();
	   p = f.apply (p);
	}
	return p;
   }

}
