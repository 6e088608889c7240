/*
 * Holds the context value that HttpRequest.current() reads the active request from.
 */
package app.http;

import app.async.ContextValue;

class RequestHolder {
    static final ContextValue<HttpRequest> requests = new ContextValue<>();
}
