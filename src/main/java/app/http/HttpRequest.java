/*
 * Describes an HTTP request through its method, target, headers, body, peer address and security
 * flag. Defaults derive the authority, URL and path from these. The request bound to the running
 * context is read through RequestHolder.
 */
package app.http;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface HttpRequest {
    String getMethod();

    /**
     * The Host header must be present, since a null header throws on toLowerCase.
     */
    default String getAuthority() {
        String host = getHeader("Host");
        return host.toLowerCase();
    }

    boolean isSecure();

    String getRequestTarget();

    default String getUrl() {
        String protocol = isSecure() ? "https://" : "http://";
        String host = getAuthority();
        String path = getRequestTarget();
        if (path.startsWith("/")) {
            return protocol + host + path;
        } else {
            return protocol + host;
        }
    }

    /**
     * "/a/b?q=1" gives "/a/b"; a target without '?' is returned whole.
     */
    default String getPath() {
        String target = getRequestTarget();
        int ix = target.indexOf('?');
        if (ix == -1) {
            return target;
        } else {
            return target.substring(0, ix);
        }
    }

    default List<X509Certificate> getPeerCertificates() {
        return Collections.emptyList();
    }

    InetAddress getAddress();

    default String getHeader(String key) {
        return getHeaders().get(key);
    }

    Map<String, String> getHeaders();

    default String getVersion() {
        return "1.1";
    }

    RequestBody getBody();

    static HttpRequest current() {
        return RequestHolder.requests.get();
    }

    static SimpleRequest newGet(String url) {
        return new SimpleRequest("GET", url, null);
    }
}
