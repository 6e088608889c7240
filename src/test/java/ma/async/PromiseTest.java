/*
 * Tests the async core. Promise and Deferred settle to a Result, are composed with map, flatMap,
 * chain and thenCall, notify listeners once, and run fromCallable tasks on a pool with the
 * caller's Context. Timeouts cancel running work. AsyncSource iterates until the SilentException
 * end marker. With tracing on, failures carry the place where a chain was built.
 */
package ma.async;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import ma.result.KeyedValueException;
import ma.result.Result;
import ma.result.SilentException;

public class PromiseTest {

    @After
    public void tearDown() {
        // Context's current value and its tracing flag outlive a test, so each test resets them to
        // keep later tests from inheriting them.
        Context.setCurrent(null);
        Context.tracingEnabled = false;
    }

    @Test
    public void settledPromisesAreResults() throws Exception {
        Promise<String> ok = Promise.completed("a");
        assertTrue(ok.isDone());
        assertEquals("a", ok.await());
        // VOID_COMPLETED is already settled with a null value.
        assertNull(Promise.VOID_COMPLETED.await());

        Promise<String> bad = Promise.failed(new KeyedValueException("size", 12));
        Result<String> r = bad.toResult();
        assertTrue(r.isFailure());
        // KeyedValueException formats its message as key=value.
        assertEquals("size=12", r.getException().getMessage());
        try {
            // await rethrows the stored exception itself, unwrapped, so callers can catch its own
            // type.
            bad.await();
            fail();
        } catch (KeyedValueException e) {
            assertEquals("size=12", e.getMessage());
        }
    }

    @Test
    public void resultHelpers() throws Exception {
        Result<Integer> ok = Result.fromCallable(() -> 7);
        assertTrue(ok.isSuccess());
        assertEquals(7, (int) ok.getOrThrow());
        assertNull(ok.getException());
        Result<Integer> bad = Result.fromCallable(() -> Integer.parseInt("x"));
        assertTrue(bad.isFailure());
        // A failed Result has a null value and keeps the exception thrown by the callable.
        assertNull(bad.getValue());
        assertTrue(bad.getException() instanceof NumberFormatException);
    }

    @Test
    public void fromCallableRunsOnThePoolWithTheCallersContext() throws Exception {
        Context context = new Context();
        Context.setCurrent(context);
        Promise<Context> p = Promise.fromCallable(() -> {
            // The task runs on a pool thread, yet Context.current() there returns the caller's
            // context, so the context is captured when fromCallable is called.
            assertNotEquals("main", Thread.currentThread().getName());
            return Context.current();
        });
        assertSame(context, p.await());
        Promise<Object> failing = Promise.fromCallable(() -> {
            throw new IllegalStateException("boom");
        });
        try {
            failing.await();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
    }

    @Test
    public void composeMapsFlatMapsAndPassesFailuresThrough() throws Exception {
        Deferred<Integer> slow = new Deferred<>();
        Promise<String> chained = slow.map(v -> v + 1).flatMap(v -> Promise.fromCallable(() -> "v" + v));
        assertFalse(chained.isDone());
        // A pending promise's toResult is null, not a failure.
        assertNull(chained.toResult());
        slow.complete(Result.completed(20));
        // 20 is mapped to 21, and flatMap turns it into "v21" once the inner promise completes.
        assertEquals("v21", chained.await());
        Promise<Object> cast = Promise.completed("s").cast();
        assertEquals("s", cast.await());

        Exception error = new Exception("first");
        // Mappers are skipped on failure; the same exception instance passes through.
        Promise<Integer> failed = Promise.<Integer>failed(error).map(v -> v * 2);
        assertSame(error, failed.toResult().getException());

        Promise<Integer> thrown = Promise.completed(1).map(v -> {
            throw new IllegalArgumentException("in mapper");
        });
        assertEquals("in mapper", thrown.toResult().getException().getMessage());
        // A chain step that returns null becomes a NullPointerException failure instead of
        // throwing at the caller.
        Promise<Integer> nullStep = Promise.completed(1).chain(r -> null);
        assertTrue(nullStep.toResult().getException() instanceof NullPointerException);
    }

    @Test
    public void thenCallKeepsTheResultUnlessTheNextStepFails() throws Exception {
        List<String> calls = new ArrayList<>();
        // thenCall runs the next step after success and waits for it, but keeps the original
        // value; only a failing next step replaces the result.
        Promise<String> p = Promise.completed("kept").thenCall(() -> {
            calls.add("next");
            return Promise.fromCallable(() -> "ignored");
        });
        assertEquals("kept", p.await());
        assertEquals(Arrays.asList("next"), calls);
        Promise<String> q = Promise.completed("lost").thenCall(() -> Promise.failed(new Exception("close failed")));
        assertEquals("close failed", q.toResult().getException().getMessage());
    }

    @Test
    public void listenersSeeTheResultOnce() throws Exception {
        Deferred<String> d = new Deferred<>();
        List<Result<String>> seen = new ArrayList<>();
        d.onResult(seen::add);
        d.map(s -> s + "!").onResult(seen::add);
        // A throwing listener must not stop the other listeners or the completion.
        d.onResult(r -> {
            throw new IllegalStateException("a failing listener is only logged");
        });
        assertTrue(seen.isEmpty());
        d.complete(Result.completed("x"));
        // Once settled, a deferred ignores later completions, so "late" never reaches any
        // listener.
        d.fail(new Exception("late"));
        assertEquals("[Result:Success: x, Result:Success: x!]", seen.toString());
        // A listener added after settling runs at once with the stored result, making three
        // entries.
        d.onResult(seen::add);
        assertEquals(3, seen.size());
    }

    @Test
    public void timeoutFailsAPendingPromiseAndCancelsTheTask() throws Exception {
        CountDownLatch interrupted = new CountDownLatch(1);
        // The 50 ms timeout fails the promise with "duration=0.05s" (the duration in seconds) and
        // interrupts the sleeping task; the latch proves that the interrupt arrived.
        Promise<String> p = Promise.<String>fromCallable(() -> {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
            return "too late";
        }).withTimeout(Duration.ofMillis(50));
        try {
            p.await();
            fail();
        } catch (TimeoutException e) {
            assertEquals("duration=0.05s", e.getMessage());
        }
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));

        // a chain forwards the timeout to its source
        Deferred<Integer> source = new Deferred<>();
        // A timeout on a mapped chain also fails the source deferred it came from.
        Promise<Integer> chain = source.map(v -> v + 1).withTimeout(Duration.ofMillis(30));
        assertTrue(failureOf(chain) instanceof TimeoutException);
        assertTrue(source.toResult().getException() instanceof TimeoutException);

        // A promise that has already completed keeps its value; the later timeout has no effect.
        Promise<String> done = Promise.completed("fast").withTimeout(Duration.ofMillis(1));
        Thread.sleep(20);
        assertEquals("fast", done.await());
    }

    static Exception failureOf(Promise<?> p) throws InterruptedException {
        // Waits for the promise and returns its Result, so a failure can be inspected without
        // catching.
        return hl.productor.fxlib.support.Callbacks.await(p).getException();
    }

    @Test
    public void cancelHandlersRunOnceInsteadOfFailing() {
        Deferred<String> d = new Deferred<>();
        List<Exception> cancels = new ArrayList<>();
        d.onCancel(cancels::add);
        // With a cancel handler registered, onError on a pending deferred calls the handler once
        // and does not settle it. The second call is ignored, and a later completion still sets
        // the value.
        d.onError(new Exception("cancel"));
        d.onError(new Exception("again"));
        assertEquals(1, cancels.size());
        assertFalse(d.isDone());
        d.complete(Result.completed("still settles"));
        assertEquals("still settles", d.toResult().getValue());
    }

    @Test
    public void forEachVisitsUntilTheEndMarker() throws Exception {
        Iterator<Promise<Integer>> items = Arrays.<Promise<Integer>>asList(
                Promise.completed(1), Promise.fromCallable(() -> 2), Promise.completed(3)).iterator();
        // When the items run out, the source returns the shared SilentException failure, which
        // forEachOf takes as the end. The loop then completes with null instead of failing.
        AsyncSource<Integer> source = () -> items.hasNext() ? items.next() : SilentException.failedPromise();
        List<Integer> seen = new ArrayList<>();
        assertNull(AsyncSource.forEachOf(source, seen::add).await());
        assertEquals(Arrays.asList(1, 2, 3), seen);
        assertSame(SilentException.getInstance(), SilentException.failedPromise().toResult().getException());

        AsyncSource<Integer> broken = () -> Promise.failed(new Exception("read failed"));
        // Any other read failure ends forEach with that exception, and so does an exception thrown
        // by the visitor.
        assertEquals("read failed", broken.forEach(v -> fail()).toResult().getException().getMessage());
        AsyncSource<Integer> ones = () -> Promise.completed(1);
        Promise<Void> visitorThrows = ones.forEach(v -> {
            throw new IllegalStateException("stop");
        });
        assertEquals("stop", visitorThrows.toResult().getException().getMessage());
    }

    @Test
    public void tracingAttachesWhereTheChainWasBuilt() throws Exception {
        // When tracing is enabled and a Context is current, an exception that fails a chain step
        // gets exactly one suppressed "async trace" exception. Its stack contains the test method
        // that built the chain.
        Context.tracingEnabled = true;
        Context.setCurrent(new Context());
        AtomicReference<Exception> error = new AtomicReference<>();
        Promise<Object> p = Promise.completed(1).chain(r -> {
            Exception e = new Exception("in step");
            error.set(e);
            return Result.failed(e);
        });
        assertTrue(p.toResult().isFailure());
        Throwable[] traces = error.get().getSuppressed();
        assertEquals(1, traces.length);
        assertEquals("async trace", traces[0].getMessage());
        assertEquals("tracingAttachesWhereTheChainWasBuilt", findTestFrame(traces[0]));
        // a finished step releases its trace
        Exception later = new Exception();
        // Failing a Result outside a running step attaches no trace.
        Result.failed(later);
        assertEquals(0, later.getSuppressed().length);
    }

    /**
     * Returns the method name of the first stack frame from this test class, or null if there is
     * none.
     */
    static String findTestFrame(Throwable t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals(PromiseTest.class.getName())) {
                return e.getMethodName();
            }
        }
        return null;
    }
}
