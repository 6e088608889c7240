/*
 * Builds a fixed request once, from a method, an absolute URL and a body. The constructor parses
 * the URL a single time and keeps the scheme's security flag, the path as the target and the host
 * as the only header field. After that, every getter returns one of these final fields.
 */
package app.http;

import java.net.InetAddress;
import java.util.Map;

import app.mime.HeaderMap;

/**
 * A request for an absolute http or https URL, with a Host field and no other.
 */
public class SimpleRequest implements HttpRequest {
    final String method;
    final boolean secure;
    final String requestTarget;
    final HeaderMap headers = new HeaderMap();
    final RequestBody body;

    public SimpleRequest(String method, String url, RequestBody body) {
        // Parsing starts as not secure and with no current authority to fall back on, so the check
        // below rejects any result that lacks a non-empty host.
        UrlPattern pattern = UrlPattern.create(false, method, url, null);
        if (pattern == null || pattern.host == null || pattern.host.isEmpty()) {
            throw new IllegalArgumentException("not an absolute http(s) URL: " + url);
        }
        this.method = method;
        this.secure = pattern.secure;
        this.requestTarget = pattern.path;
        this.body = body;
        headers.put("Host", pattern.host);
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
        // A request built here has no peer, so there is no address to report.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public RequestBody getBody() {
        return body;
    }
}
