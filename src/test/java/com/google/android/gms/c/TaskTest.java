/*
 * Tests the completion rules of r<String>, using an executor that only queues listener runs until
 * runQueued drains it. The first test expects a result to be set once, reported to the complete
 * and success listeners and returned by c. Listeners added after completion must still run, and
 * later attempts to set a result or failure must be refused. The second test expects the same of a
 * failure, which must reach the failure listener, and a getter that rethrows it as a cause.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskTest {

    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Runnables are queued rather than run, so the tests can tell apart listeners that have not
     * run yet from ones that ran.
     */
    private final Executor executor = queued::add;
    private final List<Object> heard = new ArrayList<>();

    private void listen(r<String> task) {
        // The casts pick which overload of a each lambda goes to: complete, failure or success.
        task.a(executor, (a_2<String>) t -> heard.add("complete"));
        task.a(executor, (b_2) e -> heard.add(e));
        task.a(executor, (c<String>) result -> heard.add(result));
    }

    private void runQueued() {
        for (Runnable runnable : queued) runnable.run();
        queued.clear();
    }

    private static void assertThrows(Class<?> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            // assertSame on the class, so a subclass of the expected exception does not pass.
            assertSame(type, e.getClass());
        }
    }

    @Test
    public void resultIsSetOnceAndListenersRunOnTheirExecutorThenAndAtOnceAfter() {
        r<String> task = new r<>();
        listen(task);
        assertFalse(task.a());
        assertThrows(IllegalStateException.class, task::c);

        task.a("song");
        // Right after completion nothing has been heard, so the listeners have to go through the
        // executor and not run inline.
        assertTrue(heard.isEmpty());
        runQueued();
        assertEquals(List.of("complete", "song"), heard);
        assertTrue(task.a() && task.b());
        assertEquals("song", task.c());
        assertNull(task.d());

        heard.clear();
        // Listeners added after completion are queued too and hear the same stored outcome.
        listen(task);
        runQueued();
        assertEquals(List.of("complete", "song"), heard);

        // The throwing setter and the two boolean setters must all leave "song" in place.
        assertThrows(IllegalStateException.class, () -> task.a("other"));
        assertFalse(task.b("other"));
        assertFalse(task.b(new Exception()));
        assertEquals("song", task.c());
    }

    @Test
    public void failureIsSetOnceReachesFailureListenersAndIsWrappedByTheResultGetter() {
        r<String> task = new r<>();
        listen(task);
        Exception failure = new Exception("no network");
        assertTrue(task.b(failure));
        runQueued();
        assertEquals(List.of("complete", failure), heard);
        assertTrue(task.a());
        // After a failure a() is true and b() is false, which tells a failed completion from a
        // successful one.
        assertFalse(task.b());
        assertSame(failure, task.d());
        try {
            task.c();
            fail();
        } catch (d e) {
            assertSame(failure, e.getCause());
        }
        assertThrows(IllegalStateException.class, () -> task.a(new Exception()));
        assertFalse(task.b("late"));
    }
}
