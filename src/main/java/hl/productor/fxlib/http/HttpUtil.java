package hl.productor.fxlib.http;

import hl.productor.fxlib.text.CodecTables;
import hl.productor.fxlib.text.Hex;

import java.time.Instant;

import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.RequestBody;
import app.mime.HeaderMap;
import app.mime.MediaType;
import ma.async.Promise;

public class HttpUtil {

    /** The entity tag, else the HTTP date of the last modification, else null. */
    public static String validator(Instant lastModified, String etag) {
        if (etag != null) {
            return etag;
        }
        return lastModified == null ? null : HttpDate.formatInstant(lastModified);
    }

    public static Promise<HttpResponse> ok(HttpResponse response) {
        return Promise.completed(response);
    }

    /**
     * An absolute path with optional query: a leading '/', then visible ASCII except '#', each
     * '%' followed by two hex digits.
     */
    public static boolean isValidPath(String path) {
        int n = path.length();
        if (n == 0 || path.charAt(0) != '/') {
            return false;
        }
        for (int i = 0; i < n; i++) {
            char c = path.charAt(i);
            if (c < 0x21 || c > 0x7e || c == '#') {
                return false;
            }
            if (c == '%' && Hex.decodeEscape(path, n, i) == -1) {
                return false;
            }
        }
        return true;
    }

    /** IllegalArgumentException unless the name is a token and the value has no control characters. */
    public static void validateHeader(String name, String value) {
        if (name == null || name.isEmpty() || !CodecTables.matchesAll(name, CodecTables.HeaderChars.TOKEN)) {
            throw new IllegalArgumentException("invalid header name: " + name);
        }
        if (value == null || !CodecTables.matchesAll(value, CodecTables.HeaderChars.FIELD_CONTENT)) {
            throw new IllegalArgumentException("invalid value of header " + name);
        }
    }

    /** Content-Type from the body's media type, when it has one. */
    public static void addBodyHeaders(RequestBody body, HeaderMap headers) {
        MediaType mediaType = body.getMediaType();
        if (mediaType != null) {
            headers.set("Content-Type", mediaType.toString());
        }
    }

    /** The absolute URL for a plain-http request through a forward proxy, else the target. */
    public static String requestTarget(HttpRequest request, boolean forwardProxy) {
        if (forwardProxy && !request.isSecure()) {
            return request.getUrl();
        }
        return request.getRequestTarget();
    }

    /** Whether a comma-separated field value holds the token, ignoring case. */
    public static boolean hasToken(String value, String token) {
        if (value == null) {
            return false;
        }
        for (String part : value.split(",")) {
            if (part.trim().equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }
}
