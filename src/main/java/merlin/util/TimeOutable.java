package merlin.util;

/**
 * Called back by Timer from its own thread once the deadline passes.
 */
public interface TimeOutable {
    /** a timeout occured */
    void timedOut();
}
