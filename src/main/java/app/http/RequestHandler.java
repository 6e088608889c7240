/*
 * Contract for turning an HttpRequest into a promised HttpResponse.
 */
package app.http;

import ma.async.Promise;

public interface RequestHandler {
    Promise<HttpResponse> handle(HttpRequest request);
}
