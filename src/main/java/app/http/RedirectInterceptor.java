/*
 * Follows HTTP redirects for requests sent through a wrapped RequestHandler. Each response from
 * next is checked by buildRedirect, and when that yields a follow-up request, the current response
 * is drained and the new request goes back through next with the remaining count one lower. Once
 * the count reaches zero, the last response is returned without being examined, so with
 * maxRedirects 2 at most three requests are sent.
 */
package app.http;

import hl.productor.fxlib.http.HttpUtil;
import ma.async.Promise;

class RedirectInterceptor implements RequestHandler {

  RequestHandler next;
  int maxRedirects;

  RedirectInterceptor(RequestHandler next, int maxRedirects) {
    this.next = next;
    this.maxRedirects = maxRedirects;
  }

  static HttpRequestBuilder buildRedirect(HttpRequest request, HttpResponse response) throws RedirectException {
    int status = response.statusCode();
    // Only 300 to 303, 307 and 308 count as redirects here; 304, 305 and 306 fail both halves of
    // the test and return null, so that response stays the final one.
    if (status >= 300 && status <= 308 && (status <= 303 || status >= 307)) {
      // continue
    } else {
      return null;
    }

    String location = response.getHeaders().get("Location");
    if (location == null) {
      return null;
    }

    int index = location.indexOf('#');
    if (index != -1) {
      // Drop the fragment
      location = location.substring(0, index);
    }

    HttpRequestBuilder builder = new HttpRequestBuilder(request);
    builder.method("GET");
    builder.body(null);
    try {
      builder.url(location);
    } catch (RuntimeException e) {
      throw new RedirectException("Bad Location: " + location, response);
    }

    // GET and HEAD are followed with their own method, 303 turns any other method into GET, and
    // POST becomes GET on 301 or 302. Every other case, such as POST on 307 or 308, returns null
    // and is not followed.
    String method = request.getMethod();
    if (method.equals("GET")) {
      return builder;
    }
    if (method.equals("HEAD")) {
      builder.method("HEAD");
      return builder;
    }
    if (status == 303) { // See Other
      return builder;
    }
    if (method.equals("POST")) {
      if (status == 301 || status == 302) {
        return builder;
      }
    }

    return null;
  }

  @Override
  public Promise<HttpResponse> handle(HttpRequest request) {
    return interceptWithLimit(request, maxRedirects);
  }

  Promise<HttpResponse> interceptWithLimit(HttpRequest request, final int maxRedirects) {
    Promise<HttpResponse> promise = next.handle(request);
    if (maxRedirects <= 0) {
      return promise;
    }
    return promise.flatMap(response -> handleRedirect(response, request, maxRedirects));
  }

  Promise<HttpResponse> handleRedirect(HttpResponse response, HttpRequest request, final int maxRedirects) {
    HttpRequestBuilder builder;
    try {
      builder = buildRedirect(request, response);
    } catch (RedirectException e) {
      // The response is closed here because this path neither returns it nor drains it.
      Responses.close(response);
      return Promise.failed(e);
    }
    if (builder == null) {
      return HttpUtil.ok(response);
    }
    // The old response is drained before the follow-up is sent, and the follow-up counts against
    // the same limit.
    return Responses.drain(response).chain(e -> interceptWithLimit(builder, maxRedirects - 1));
  }

}
