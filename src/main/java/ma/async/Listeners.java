package ma.async;

import java.util.function.Consumer;

import ma.result.Result;

/**
 * Null-safe merging and forwarding of result listeners.
 */
class Listeners {

    /** a, then b; a may be null. */
    static <T> Consumer<Result<T>> combine(Consumer<Result<T>> a, Consumer<Result<T>> b) {
        if (a == null) {
            return b;
        }
        return r -> {
            a.accept(r);
            b.accept(r);
        };
    }

    /** Registers l on p; nothing when l is null. */
    static <T> void forward(Consumer<Result<T>> l, Promise<T> p) {
        if (l != null) {
            p.onResult(l);
        }
    }
}
