/*
 * Holds a changeable copy of another request and answers every HttpRequest getter from its own
 * fields, so it can be passed on wherever the source request was expected. The constructor takes a
 * snapshot of the source. method, body and url each replace part of that snapshot and return the
 * same builder for chaining. url parses against the current secure flag, the method and the
 * authority, so a method call made before url is already in effect when the URL is read.
 */
package app.http;

import java.net.InetAddress;
import java.util.Map;

import app.mime.HeaderMap;

/**
 * A changeable copy of a request, itself usable as the request.
 */
public class HttpRequestBuilder implements HttpRequest {
    String method;
    boolean secure;
    String requestTarget;
    /**
     * Case-insensitive like every HeaderMap; putAll copies the entries, so set or remove here
     * leaves the source request's map as it was.
     */
    final HeaderMap headers = new HeaderMap();
    RequestBody body;
    /**
     * Address and version have no setters and stay as the source reported them.
     */
    final InetAddress address;
    final String version;

    public HttpRequestBuilder(HttpRequest src) {
        this.method = src.getMethod();
        this.secure = src.isSecure();
        this.requestTarget = src.getRequestTarget();
        this.headers.putAll(src.getHeaders());
        // The body object is shared with the source, not copied.
        this.body = src.getBody();
        this.address = src.getAddress();
        this.version = src.getVersion();
    }

    public HttpRequestBuilder method(String method) {
        this.method = method;
        return this;
    }

    public HttpRequestBuilder body(RequestBody body) {
        this.body = body;
        return this;
    }

    /**
     * An absolute http(s) URL, or a path on the current host. Sets the scheme, the Host field
     * and the target; IllegalArgumentException for anything else.
     */
    public HttpRequestBuilder url(String url) {
        // An empty string is rejected without parsing; otherwise a null pattern means the text was
        // neither an absolute http(s) URL nor a usable path.
        UrlPattern pattern = url.isEmpty() ? null : UrlPattern.create(secure, method, url, getAuthority());
        if (pattern == null) {
            throw new IllegalArgumentException("invalid URL: " + url);
        }
        this.secure = pattern.secure;
        this.requestTarget = pattern.path;
        // set replaces a Host field under any casing, because names compare ignoring case.
        headers.set("Host", pattern.host);
        return this;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public String getRequestTarget() {
        return requestTarget;
    }

    @Override
    public InetAddress getAddress() {
        return address;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public RequestBody getBody() {
        return body;
    }
}
