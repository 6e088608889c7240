/*
 * Single-method callback receiving one value, used as the visitor in AsyncSource.forEach.
 */
package ma.result.callback;

public interface Acceptor<T> {
    void accept(T value);
}
