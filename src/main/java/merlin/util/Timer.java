/*
 * A thread that spins, yielding, until the deadline set at construction or by restart passes, then
 * calls timedOut on its target unless kill was called. kill does not end the wait early.
 */
package merlin.util;

import java.util.Date;

public class Timer extends Thread {
    TimeOutable to;
    // volatile, as kill and restart are called from other threads than run
    private volatile Date when;
    private volatile boolean killed;

    public Timer (TimeOutable to, long time) {
	Date now = new Date();
	this.when = new Date (now.getTime()+time);
	this.killed = false;
	this.to = to;
    }

    public void run () {
	while (when.after(new Date())) {
	    Thread.yield();
	}
	if (!killed) {
	    to.timedOut();
	}
    }

    public void kill () {
	killed = true;
    }

    public void restart (long time) {
	when = new Date (new Date().getTime()+time);
    }
}
