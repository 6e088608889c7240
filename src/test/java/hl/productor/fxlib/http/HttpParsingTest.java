/*
 * Checks the HTTP helpers: Set-Cookie parsing into cookies, HTTP date parsing and formatting, host
 * and port parsing, and header token and validity checks. Malformed input gives null from the
 * parsers and IllegalArgumentException from header validation.
 */
package hl.productor.fxlib.http;

import static org.junit.Assert.*;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;

import app.http.Cookie;

public class HttpParsingTest {

    /**
     * Parses the whole string as a char range.
     */
    static Cookie cookie(String s) {
        return CookieParser.parseSetCookie(s.toCharArray(), 0, s.length());
    }

    @Test
    public void setCookieAttributes() {
        Cookie c = cookie(" id = a1 ; Max-Age=60; Expires=Sun, 06 Nov 1994 08:49:37 GMT; domain=.Example.com; Path=/docs; Secure; HttpOnly; Foo=bar");
        // Names and values are trimmed, a positive Max-Age wins over a past Expires so the cookie
        // is kept, the domain loses its leading dot and is lowercased, and the unknown attribute
        // is ignored.
        assertEquals("id", c.getName());
        assertEquals("a1", c.getValue());
        assertEquals(Duration.ofSeconds(60), c.getMaxAge());
        assertEquals("example.com", c.getDomain());
        assertEquals("/docs", c.getPath());
        assertTrue(c.isSecureOnly());
        assertFalse(c.isNoStore());

        // An empty value is allowed, while a path not starting with /, a non-numeric Max-Age and
        // an empty domain are each dropped.
        Cookie plain = cookie("e=; Path=docs; Max-Age=soon; Domain=");
        assertEquals("", plain.getValue());
        assertNull(plain.getPath());
        assertNull(plain.getMaxAge());
        assertNull(plain.getDomain());
        assertTrue(cookie("gone=1; Expires=Sun, 06 Nov 1994 08:49:37 GMT").isNoStore());
        // An Expires alone in the future becomes a max age counted from now, so the check allows 5
        // s of slack.
        long left = cookie("later=1; expires=Fri, 01 Jan 2100 00:00:00 GMT").getMaxAge().getSeconds();
        assertEquals(4102444800L - System.currentTimeMillis() / 1000, left, 5);

        // A missing equals sign, an empty name, a space in the name or a comma in the value
        // rejects the whole cookie.
        assertNull(cookie("novalue"));
        assertNull(cookie("=x"));
        assertNull(cookie("a b=x"));
        assertNull(cookie("a=x,y"));
    }

    @Test
    public void datesInAllThreeFormsAndOutOfRange() {
        Instant t = Instant.ofEpochSecond(784111777);
        // The same instant written in the three date forms HTTP accepts.
        assertEquals(t, HttpDate.parseInstant("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(t, HttpDate.parseInstant("Sunday, 06-Nov-94 08:49:37 GMT"));
        assertEquals(t, HttpDate.parseInstant("Sun Nov  6 08:49:37 1994"));
        // The cookie date parser is looser, accepting a full month name, no weekday and a
        // two-digit year.
        assertEquals(Instant.ofEpochSecond(1183248000), CookieParser.parseHttpDate("1 July 07 00:00:00"));
        // A missing time, a day the month lacks, hour 24 and day 32 each give null.
        assertNull(HttpDate.parseInstant("Sun, 06 Nov 1994"));
        assertNull(HttpDate.parseInstant("Sun, 31 Feb 1994 08:49:37 GMT"));
        assertNull(HttpDate.parseInstant("Sun, 06 Nov 1994 24:00:00 GMT"));
        assertNull(HttpDate.parseInstant("32 Nov 1994 08:49:37"));

        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", HttpDate.formatInstant(t));
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", HttpDate.formatInstant(Instant.EPOCH));
        // Instant.MAX lies beyond any four-digit year, so formatting clamps to the largest one.
        assertEquals("Fri, 31 Dec 9999 23:59:59 GMT", HttpDate.formatInstant(Instant.MAX));
    }

    @Test
    public void textOutsideLatin1DoesNotBreakParsing() {
        // A month name outside Latin-1 gives null rather than an exception.
        assertNull(HttpDate.parseInstant("Sun, 06 \u0138\u0139\u013a 1994 08:49:37 GMT"));
        Cookie c = cookie("a=1; Expires=\u4e00\u4e8c; Max-Age=5");
        // An unreadable Expires is skipped and Max-Age is still read.
        assertEquals(Duration.ofSeconds(5), c.getMaxAge());
    }

    @Test
    public void hostAndPort() {
        HostPort hp = HostPort.parse("Example.COM:8080");
        // The host is lowercased, and a name has no address bytes.
        assertEquals("example.com", hp.getHost());
        assertEquals(8080, hp.port);
        assertNull(hp.address);
        // The port is written only when it differs from the given default, and an empty port is
        // treated as absent.
        assertEquals("example.com:8080", hp.formatAuthority(80));
        assertEquals("example.com", HostPort.parse("example.com:").formatAuthority(80));
        assertEquals("example.com", HostPort.parse("example.com:443").formatAuthority(443));

        HostPort v4 = HostPort.parse("127.0.0.1");
        assertArrayEquals(new byte[]{127, 0, 0, 1}, v4.address);
        // A literal IPv4 host yields its bytes, with port -1 when no port is given.
        assertEquals(-1, v4.port);
        assertEquals("127.0.0.1", v4.getHost());
        HostPort v6 = HostPort.parse("[::FFFF:1.2.3.4]:81");
        assertEquals(81, v6.port);
        // IPv6 literals are written in brackets in full eight-group form, with the port only when
        // it is not the default.
        assertEquals("[2001:db8:0:0:0:0:0:1]", HostPort.parse("[2001:db8::1]").formatAuthority(80));
        assertEquals("[0:0:0:0:0:0:0:1]:8443", HostPort.parse("[::1]:8443").formatAuthority(443));

        // Each of these is rejected: empty input, bracket errors, too few groups, two double
        // colons, a port out of 0..65535 or non-numeric, a leading hyphen, an empty label, an
        // underscore, and trailing junk.
        for (String bad : new String[]{"", "[::1", "[::1]x", "[1:2]", "[1::2::3]", "h:-1", "h:65536", "h:x", "-h", "a..b", "h_1", "1.2.3.4.5:80x"}) {
            assertNull(bad, HostPort.parse(bad));
        }
    }

    @Test
    public void headerChecks() {
        // Tokens are comma-separated and matched whole, without regard to case.
        assertTrue(HttpUtil.hasToken("keep-alive, Close", "close"));
        assertFalse(HttpUtil.hasToken("closed", "close"));
        assertFalse(HttpUtil.hasToken(null, "close"));
        // Tab, space and a Latin-1 letter are accepted in a value.
        HttpUtil.validateHeader("X-Ok", "a\tb \u00e9");
        for (String[] bad : new String[][]{{"", "v"}, {"Bad Name", "v"}, {"X", "a\nb"}, {"X", null}}) {
            try {
                HttpUtil.validateHeader(bad[0], bad[1]);
                // Reached only when no exception was thrown, and the message names the failing
                // header.
                fail(bad[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
