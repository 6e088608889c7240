/*
 * Callable returning Void that adds no methods of its own.
 */
package ma.result.callback;

import java.util.concurrent.Callable;

public interface VoidCallable extends Callable<Void> {
}
