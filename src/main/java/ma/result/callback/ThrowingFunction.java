/*
 * Function whose apply may throw ZipException or SilentException as checked exceptions.
 */
package ma.result.callback;

import java.util.zip.ZipException;

import ma.result.SilentException;

public interface ThrowingFunction<T, R> {
    R apply(T value) throws ZipException, SilentException;
}
