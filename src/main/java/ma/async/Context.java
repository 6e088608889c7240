package ma.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import hl.productor.fxlib.pool.Pools;
import hl.productor.fxlib.pool.Utils;

/**
 * Async context of the current thread. Promise.fromCallable carries it into pool tasks, and
 * listeners run with the context they were registered in. With tracing on, the stack traces of the
 * chain steps running in it are recorded, so a failure can show where its chain was built.
 */
public class Context {

    public static boolean tracingEnabled = Utils.getBooleanProperty(false, "ma.async.tracing");

    static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    final ConcurrentHashMap<Object, Object> values = new ConcurrentHashMap<>();
    final List<StackTraceElement[]> active = new ArrayList<>();

    public static Context current() {
        return CURRENT.get();
    }

    public static void setCurrent(Context context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /**
     * Delivers errors asynchronously, off the caller's locks.
     */
    public static Executor executor() {
        return Pools.defaultExecutor();
    }

    public void record(StackTraceElement[] trace) {
        synchronized (active) {
            active.add(trace);
        }
    }

    public void release(StackTraceElement[] trace) {
        synchronized (active) {
            for (int i = active.size() - 1; i >= 0; i--) {
                if (active.get(i) == trace) {
                    active.remove(i);
                    return;
                }
            }
        }
    }

    /** The traces recorded and not yet released, oldest first. */
    public List<StackTraceElement[]> activeTraces() {
        synchronized (active) {
            return new ArrayList<>(active);
        }
    }

    public Object getValue(Object key) {
        return values.get(key);
    }

    public void setValue(Object key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
