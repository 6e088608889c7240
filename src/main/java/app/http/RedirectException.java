/*
 * Keeps the redirect's response with the message, so whoever catches it can still read or close
 * that response.
 */
package app.http;

/**
 * A redirect that cannot be followed.
 */
public class RedirectException extends Exception {

    final HttpResponse response;

    public RedirectException(String message, HttpResponse response) {
        super(message);
        this.response = response;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
