package hl.productor.fxlib.pool;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared task pool and timer. Their threads are daemons, so they never keep the process alive.
 */
public class Pools {

    static final ExecutorService executor = Executors.newCachedThreadPool(daemonFactory("pool"));
    static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, daemonFactory("timer"));

    static {
        // A cancelled timeout leaves the queue at once.
        scheduler.setRemoveOnCancelPolicy(true);
    }

    static ThreadFactory daemonFactory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    public static ExecutorService defaultExecutor() {
        return executor;
    }

    public static ScheduledFuture<?> schedule(Duration delay, Runnable task) {
        return scheduler.schedule(task, delay.toNanos(), TimeUnit.NANOSECONDS);
    }
}
