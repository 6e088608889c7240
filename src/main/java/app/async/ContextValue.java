package app.async;

import ma.async.Context;

/**
 * A value held by the current async context; null where there is no context.
 */
public class ContextValue<T> {

    public T get() {
        Context context = Context.current();
        return context == null ? null : (T) context.getValue(this);
    }

    public void set(T value) {
        Context context = Context.current();
        if (context == null) {
            throw new IllegalStateException("no async context");
        }
        context.setValue(this, value);
    }
}
