/*
 * Successful outcome holding a value, which may be null as in the shared void result; getOrThrow
 * returns it and getException gives null.
 */
package ma.result;

class Success<T> implements Result<T> {
    final T value;

    public Success(T value) {
        this.value = value;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public boolean isFailure() {
        return false;
    }

    @Override
    public T getOrThrow() {
        return value;
    }

    @Override
    public String toString() {
        return "Result:Success: "+value;
    }
}
