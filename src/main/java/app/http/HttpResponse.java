package app.http;

import hl.productor.fxlib.http.CookieParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.io.ByteSource;

/**
 * Status, header fields and content of a response.
 */
public interface HttpResponse {

    int statusCode();

    /** Header fields; names compare ignoring case. */
    Map<String, String> getHeaders();

    /** The content, or null when there is none. */
    ByteSource getBody();

    /** The cookie the Set-Cookie field sets; empty when there is none or it is malformed. */
    default List<Cookie> getCookies() {
        String setCookie = getHeaders().get("Set-Cookie");
        if (setCookie == null) {
            return Collections.emptyList();
        }
        char[] chars = setCookie.toCharArray();
        Cookie cookie = CookieParser.parseSetCookie(chars, 0, chars.length);
        return cookie == null ? Collections.emptyList() : Collections.singletonList(cookie);
    }
}
