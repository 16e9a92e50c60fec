/*
 * Checks that a Timer thread runs its callback once after a 50 ms delay and not at all when killed
 * first; the shared counter must still read 1 after the second run.
 */
package merlin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimerTest {

    @Test
    void callsBackAfterTheDeadlineUnlessKilled() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Timer timer = new Timer(calls::incrementAndGet, 50);
        timer.start();
        timer.join(2000);
        assertEquals(1, calls.get());

        Timer killed = new Timer(calls::incrementAndGet, 50);
        killed.start();
        killed.kill();
        killed.join(2000);
        assertEquals(1, calls.get());
    }
}
