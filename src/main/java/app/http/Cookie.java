package app.http;

import hl.productor.fxlib.pool.IpAddresses;
import hl.productor.fxlib.text.CodecTables;
import hl.productor.fxlib.text.TextUtil;

import java.time.Duration;

/**
 * A cookie as a Set-Cookie field sets it, and as the cookie store keeps it (RFC 6265).
 */
public class Cookie {
    final String name;
    final String value;
    /** null = kept for the session; zero or negative = delete. */
    final Duration maxAge;
    /** null = the request host only. */
    final String domain;
    /** null = the default path of the request. */
    final String path;
    final boolean secure;
    final boolean httpOnly;

    /**
     * The name must be a token and the value cookie-octets, optionally in double quotes;
     * otherwise IllegalArgumentException.
     */
    public Cookie(String name, String value, Duration maxAge, String domain, String path, boolean secure, boolean httpOnly) {
        if (name.isEmpty() || !CodecTables.matchesAll(name, CodecTables.HeaderChars.TOKEN)) {
            throw new IllegalArgumentException("invalid cookie name: " + name);
        }
        String octets = value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
        if (!CodecTables.matchesAll(octets, CodecTables.TokenChars.QDTEXT)) {
            throw new IllegalArgumentException("invalid cookie value: " + value);
        }
        this.name = name;
        this.value = value;
        this.maxAge = maxAge;
        this.domain = domain == null ? null : TextUtil.toLowerCase(domain);
        this.path = path;
        this.secure = secure;
        this.httpOnly = httpOnly;
    }

    /** A copy with another path. */
    public Cookie(Cookie src, String path) {
        this.name = src.name;
        this.value = src.value;
        this.maxAge = src.maxAge;
        this.domain = src.domain;
        this.path = path;
        this.secure = src.secure;
        this.httpOnly = src.httpOnly;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Duration getMaxAge() {
        return maxAge;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecureOnly() {
        return secure;
    }

    /** A max age of zero or less removes the cookie. */
    public boolean isNoStore() {
        return maxAge != null && (maxAge.isNegative() || maxAge.isZero());
    }

    /**
     * RFC 6265 5.1.3: the host is the domain, or ends with "." + domain and is not an IP
     * address.
     */
    public static boolean domainMatches(String cookieDomain, String host) {
        if (TextUtil.equalsIgnoreCase(cookieDomain, host)) {
            return true;
        }
        int n = host.length() - cookieDomain.length();
        return n > 1 && host.charAt(n - 1) == '.'
                && TextUtil.equalsIgnoreCase(host.substring(n), cookieDomain)
                && host.indexOf(':') == -1 && IpAddresses.parseIpv4(host, 0, host.length()) == null;
    }

    /** RFC 6265 5.1.4: the request path up to, not including, its last '/'; at least "/". */
    public static String defaultPath(String requestPath) {
        if (requestPath == null || !requestPath.startsWith("/")) {
            return "/";
        }
        int last = requestPath.lastIndexOf('/');
        return last == 0 ? "/" : requestPath.substring(0, last);
    }

    /** RFC 6265 5.1.4: the cookie path is the request path or a prefix ending at a '/'. */
    public static boolean pathMatches(String requestPath, String cookiePath) {
        if (!requestPath.startsWith(cookiePath)) {
            return false;
        }
        return requestPath.length() == cookiePath.length()
                || cookiePath.endsWith("/")
                || requestPath.charAt(cookiePath.length()) == '/';
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
