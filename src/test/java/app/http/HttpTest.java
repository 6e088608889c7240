/*
 * Unit tests for the HTTP request model: URL parsing into SimpleRequest, the current-request
 * lookup through Context and RequestHolder, and body validators. They also cover UrlPattern
 * parsing of request targets, RedirectInterceptor, and ResponseCache used as a cookie jar.
 * response() builds stub responses whose bodies log each read and close, so tests can see what the
 * interceptor drains and releases. tearDown clears the current Context after every test.
 */
package app.http;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import app.io.ByteSource;
import app.mime.HeaderMap;
import app.mime.MediaType;
import ma.async.Context;
import ma.async.Promise;
import ma.result.SilentException;

public class HttpTest {

    @After
    public void tearDown() {
        Context.setCurrent(null);
    }

    /**
     * A null log gives a null body. Otherwise the body yields two 3-byte buffers, then
     * SilentException's failed promise as the end. left is an array so the anonymous class can
     * decrement it.
     */
    static HttpResponse response(int status, String location, String setCookie, List<String> log) {
        HeaderMap headers = new HeaderMap();
        if (location != null) headers.put("location", location);
        if (setCookie != null) headers.put("Set-Cookie", setCookie);
        int[] left = {2};
        return new HttpResponse() {
            public int statusCode() { return status; }
            public Map<String, String> getHeaders() { return headers; }
            public ByteSource getBody() {
                return log == null ? null : new ByteSource() {
                    public Promise<ByteBuffer> read() {
                        log.add("read " + status);
                        return left[0]-- > 0 ? Promise.completed(ByteBuffer.allocate(3)) : SilentException.failedPromise();
                    }
                    public Promise<Void> close() {
                        log.add("close " + status);
                        return Promise.VOID_COMPLETED;
                    }
                };
            }
        };
    }

    @Test
    public void requestsFromUrls() {
        // Scheme and host are lowercased, the port is kept, and the Host header equals the
        // authority.
        SimpleRequest get = HttpRequest.newGet("HTTPS://Example.COM:8443/a/b?q=1");
        assertTrue(get.isSecure());
        assertEquals("example.com:8443", get.getAuthority());
        assertEquals("/a/b?q=1", get.getRequestTarget());
        assertEquals("/a/b", get.getPath());
        assertEquals("https://example.com:8443/a/b?q=1", get.getUrl());
        assertEquals("example.com:8443", get.getHeader("host"));
        try {
            HttpRequest.newGet("/relative");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // current() is null with no Context and still null with an empty one; it returns the
        // request only once RequestHolder.requests holds it.
        assertNull(HttpRequest.current());
        Context.setCurrent(new Context());
        assertNull(HttpRequest.current());
        RequestHolder.requests.set(get);
        assertSame(get, HttpRequest.current());
    }

    @Test
    public void bodyValidatorIsTheEtagElseTheDate() {
        RequestBody dated = new RequestBody() {
            public MediaType getMediaType() { return null; }
            public ByteSource getSource() { return null; }
            public Instant getLastModified() { return Instant.ofEpochSecond(784111777); }
        };
        // With no etag set, the validator is the last-modified date, and the length defaults to
        // null.
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", dated.getValidator());
        assertNull(dated.getContentLength());
        // The forwarding body passes last-modified and media type through to its delegate.
        ForwardingRequestBody tagged = new ForwardingRequestBody() {
            public RequestBody getDelegate() { return dated; }
            public ByteSource getSource() { return null; }
            public String getEtag() { return "\"v2\""; }
        };
        assertEquals(dated.getLastModified(), tagged.getLastModified());
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", tagged.getValidator());
        assertNull(tagged.getMediaType());
    }

    @Test
    public void urlPatterns() {
        // The https scheme sets secure, the host is lowercased with its port, and the path keeps
        // percent escapes and the query.
        UrlPattern abs = UrlPattern.create(false, "GET", "https://Host.example:81/p%20q?x", "default");
        assertTrue(abs.secure);
        assertEquals("host.example:81", abs.host);
        assertEquals("/p%20q?x", abs.path);
        // An empty path becomes "/" except for OPTIONS, where it becomes "*"; a bare query gets a
        // leading "/".
        assertEquals("/", UrlPattern.create(true, "GET", "http://h", null).path);
        assertEquals("*", UrlPattern.create(true, "OPTIONS", "http://h", null).path);
        assertEquals("/?q", UrlPattern.create(true, "GET", "http://h?q", null).path);
        // An origin-form target takes secure from the first argument and host from the default.
        UrlPattern origin = UrlPattern.create(true, "GET", "/local", "default");
        assertTrue(origin.secure);
        assertEquals("default", origin.host);
        assertEquals("*", UrlPattern.create(false, "OPTIONS", "*", "h").path);
        // Null for "*" outside OPTIONS, a non-http scheme, a space, a truncated percent escape, or
        // a fragment.
        assertNull(UrlPattern.create(false, "GET", "*", "h"));
        assertNull(UrlPattern.create(false, "GET", "ftp://h/", "h"));
        assertNull(UrlPattern.create(false, "GET", "/a b", "h"));
        assertNull(UrlPattern.create(false, "GET", "/a%2", "h"));
        assertNull(UrlPattern.create(false, "GET", "/a#frag", "h"));
    }

    /**
     * Wraps a stub handler, which records method and URL for each hop, in RedirectInterceptor with
     * the given redirect limit.
     */
    Promise<HttpResponse> follow(HttpRequest request, int max, Function<HttpRequest, HttpResponse> server, List<String> seen) {
        RequestHandler handler = r -> {
            seen.add(r.getMethod() + " " + r.getUrl());
            return Promise.completed(server.apply(r));
        };
        return new RedirectInterceptor(handler, max).handle(request);
    }

    @Test
    public void redirectsAreFollowedAndDrained() throws Exception {
        List<String> seen = new ArrayList<>();
        List<String> log = new ArrayList<>();
        Map<String, HttpResponse> site = new HashMap<>();
        // The fragment in Location is dropped from the next request, the 302 turns POST into GET,
        // and the 301 moves to another host.
        site.put("/start", response(302, "/next#frag", null, log));
        site.put("/next", response(301, "https://other.example/last", null, null));
        site.put("/last", response(200, null, null, null));
        HttpResponse last = follow(new SimpleRequest("POST", "http://h.example/start", null), 5,
                r -> site.get(r.getPath()), seen).await();
        assertEquals(200, last.statusCode());
        assertEquals("[POST http://h.example/start, GET http://h.example/next, GET https://other.example/last]", seen.toString());
        // The /start body is read to its end (two buffers plus the failing read, three reads) and
        // then closed before the redirect is followed.
        assertEquals("[read 302, read 302, read 302, close 302]", log.toString());

        seen.clear();
        // A 307 answering a POST is returned without a second request.
        assertEquals(307, follow(new SimpleRequest("POST", "http://h/", null), 5, r -> response(307, "/x", null, null), seen).await().statusCode());
        assertEquals(1, seen.size());
        // A limit of 0 returns the first 303 unfollowed.
        assertEquals(303, follow(new SimpleRequest("PUT", "http://h/", null), 0, r -> response(303, "/x", null, null), seen).await().statusCode());
        seen.clear();
        // A 308 keeps HEAD. With a limit of 2, two redirects are followed and the third 308 is
        // returned.
        assertEquals(308, follow(new SimpleRequest("HEAD", "http://h/", null), 2, r -> response(308, "/x", null, null), seen).await().statusCode());
        assertEquals("[HEAD http://h/, HEAD http://h/x, HEAD http://h/x]", seen.toString());
        // A 304 is returned as is, even with a Location.
        assertEquals(304, follow(HttpRequest.newGet("http://h/"), 2, r -> response(304, "/x", null, null), seen).await().statusCode());
    }

    @Test
    public void aBadLocationFailsAndClosesTheResponse() {
        List<String> log = new ArrayList<>();
        // A non-http Location fails with a RedirectException that carries the response, whose body
        // is closed without being read.
        Promise<HttpResponse> p = follow(HttpRequest.newGet("http://h/"), 3, r -> response(302, "ftp://h/file", null, log), new ArrayList<>());
        RedirectException e = (RedirectException) p.toResult().getException();
        assertEquals("Bad Location: ftp://h/file", e.getMessage());
        assertEquals(302, e.getResponse().statusCode());
        assertEquals("[close 302]", log.toString());
    }

    /**
     * Lists the cookies the jar returns for a GET to url, as their toString forms.
     */
    static String cookiesFor(ResponseCache jar, String url) throws Exception {
        List<String> names = new ArrayList<>();
        for (Cookie c : jar.lookup(HttpRequest.newGet(url)).await()) {
            names.add(c.toString());
        }
        return names.toString();
    }

    @Test
    public void cookieStoreMatchesDomainPathAndScheme() throws Exception {
        ResponseCache jar = new ResponseCache();
        // The leading dot and the case in Domain are ignored, and Secure limits the cookie to
        // https.
        jar.store(HttpRequest.newGet("https://www.example.com/a/page"), response(200, null, "sid=1; Domain=.Example.com; Path=/; Secure", null));
        // With no Domain the cookie is host-only, and its path defaults to the request path's
        // directory, /dir.
        jar.store(HttpRequest.newGet("http://example.com/dir/page"), response(200, null, "host=2", null));
        // A Domain that does not match the request host is rejected, and so is a name containing a
        // space.
        jar.store(HttpRequest.newGet("http://example.com/"), response(200, null, "other=3; Domain=evil.org", null));
        jar.store(HttpRequest.newGet("http://example.com/"), response(200, null, "bad name=4", null));

        assertEquals("[sid=1]", cookiesFor(jar, "https://shop.example.com/x"));
        assertEquals("[]", cookiesFor(jar, "http://shop.example.com/x"));
        assertEquals("[host=2]", cookiesFor(jar, "http://example.com/dir/x"));
        // /dir matches exactly; /director does not, because the prefix must end at a path
        // boundary.
        assertEquals("[host=2]", cookiesFor(jar, "http://example.com/dir"));
        assertEquals("[]", cookiesFor(jar, "http://example.com/director"));
        // A host-only cookie is not sent to a subdomain.
        assertEquals("[]", cookiesFor(jar, "http://sub.example.com/dir/x"));
        assertEquals("[]", cookiesFor(jar, "http://evil.org/"));

        // The same name, domain and path replaces the earlier value; a past Expires then removes
        // it.
        jar.store(HttpRequest.newGet("http://example.com/dir/"), response(200, null, "host=5; Path=/dir", null));
        assertEquals("[host=5]", cookiesFor(jar, "http://example.com/dir/x"));
        jar.store(HttpRequest.newGet("http://example.com/dir/"), response(200, null, "host=; Path=/dir; Expires=Thu, 01 Jan 1970 00:00:00 GMT", null));
        assertEquals("[]", cookiesFor(jar, "http://example.com/dir/x"));
    }

    @Test
    public void cookiesStopAtPublicSuffixesAndIpAddresses() throws Exception {
        ResponseCache jar = new ResponseCache();
        // A public suffix as Domain is rejected. The registrable domain is accepted and shared
        // with sibling subdomains only.
        jar.store(HttpRequest.newGet("http://www.example.co.uk/"), response(200, null, "wide=1; Domain=co.uk", null));
        jar.store(HttpRequest.newGet("http://www.example.co.uk/"), response(200, null, "site=2; Domain=example.co.uk", null));
        assertEquals("[site=2]", cookiesFor(jar, "http://shop.example.co.uk/"));
        assertEquals("[]", cookiesFor(jar, "http://other.co.uk/"));

        // A Domain on an IP host is rejected. The host-only cookie goes back only to that address.
        jar.store(HttpRequest.newGet("http://10.0.0.1/"), response(200, null, "ip=1; Domain=0.0.1", null));
        jar.store(HttpRequest.newGet("http://10.0.0.1/"), response(200, null, "ip=2", null));
        assertEquals("[ip=2]", cookiesFor(jar, "http://10.0.0.1/"));
        assertEquals("[]", cookiesFor(jar, "http://[::1]/"));
    }
}
