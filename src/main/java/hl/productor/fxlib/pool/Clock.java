package hl.productor.fxlib.pool;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Time-based ids: the current time in milliseconds, bumped so that each id is larger than the last.
 */
public class Clock {

    static final AtomicLong last = new AtomicLong();

    public static final Supplier<Long> timeSupplier =
            () -> last.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
}
