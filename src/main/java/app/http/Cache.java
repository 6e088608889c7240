package app.http;

import java.util.List;

import ma.async.Promise;

/**
 * Cookie store: what a response sets, and what applies to a request.
 */
public interface Cache {

    Promise<List<Cookie>> lookup(HttpRequest request);

    Promise<Void> store(HttpRequest request, HttpResponse response);
}
