/*
 * Lightweight exception with no message, cause, suppression or stack trace, kept as one shared
 * instance and one shared failed promise.
 */
package ma.result;

import ma.async.Promise;

public class SilentException extends Exception {

    public SilentException() {
        // The last two arguments disable suppression and make the stack trace unwritable, so one
        // instance can be reused.
        super(null, null, false, false);
    }

    final static SilentException INSTANCE = new SilentException();
    /**
     * The raw type lets failedPromise hand out the same failure as a promise of any type.
     */
    static final Promise FAILED = Result.failed(INSTANCE);

    public static <T> Promise<T> failedPromise() {
        return FAILED;
    }

    public static SilentException getInstance() {
        return INSTANCE;
    }
}
