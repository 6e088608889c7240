/*
 * Declares accessors for a dispatcher Endpoint and a Supplier that produces Promise<Placeholder>
 * values.
 */
package app.http;

import java.util.function.Supplier;

import ma.net.Endpoint;
import ma.result.Placeholder;
import ma.async.Promise;

public class ClientContext {
    public Endpoint getDispatcher() {
        throw null;
    }

    public Supplier<Promise<Placeholder>> getConnector() {
        throw null;
    }
}
