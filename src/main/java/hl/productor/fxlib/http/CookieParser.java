/*
 * Parses Set-Cookie header text and HTTP date strings from char ranges, copying into strings only
 * the values it keeps. parseSetCookie splits the header at ';' and reads the name=value pair from
 * the first segment. It then maps each later segment's name to an Attribute through
 * attributesByName and hands Expires values to parseDate. parseDate scans runs of token characters
 * and puts each run into the first still-empty field (day, month, year, time) it fits. The static
 * lookup tables are filled once in the static initializer and only read afterwards.
 */
package hl.productor.fxlib.http;

import hl.productor.fxlib.pool.Utils;
import hl.productor.fxlib.text.CharSlice;
import hl.productor.fxlib.text.CodecTables;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.HashMap;

import app.http.Cookie;

public class CookieParser {

    /**
     * Despite its name, this is the set of characters that make up a date token (alphanumerics and
     * ':'); any other character splits tokens.
     */
    static final long[] separators = CodecTables.union(CodecTables.ALNUM, CodecTables.charsOf(":"));
    /**
     * Maps each month name from HttpDate.monthNames to 1..12 in array order, the month numbering
     * LocalDate.of expects.
     */
    static final HashMap<CharSlice, Integer> monthIndex = new HashMap<>();
    /**
     * Keys are the enum names with '_' turned into '-', so Max_Age is matched as "Max-Age".
     */
    static final HashMap<CharSlice, Attribute> attributesByName = new HashMap<>();

    static {
        int i = 1;
        for (char[] m : HttpDate.monthNames)
            monthIndex.put(new CharSlice(m), i++);

        for (var a : Attribute.values()) {
            var s = a.name().replace('_', '-');
            attributesByName.put(new CharSlice(s.toCharArray()), a);
        }
    }

    static int indexOf(char ch, char[] chars, int p, int end) {
        while (p < end) {
            if (chars[p] == ch)
                return p;

            p++;
        }

        // Returning end when nothing is found lets callers compare the result with end (or p) to
        // detect a missing ';' or '='.
        return end;
    }

    static Attribute attributeOf(char[] chars, int f, int t) {
        CharSlice s = trimmedSlice(chars, f, t);
        Attribute a = attributesByName.get(s);
        return a != null ? a : Attribute.UNKNOWN;
    }

    public static Instant parseHttpDate(String s) {
        char[] chars = s.toCharArray();
        return parseDate(chars, 0, chars.length);
    }

    static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == 9;
    }

    /**
     * Only the first three chars of the token are compared, so "November" also yields 11; tokens
     * shorter than three chars give -1.
     */
    static int monthOf(char[] chars, int f, int t) {
        if (t - f < 3) return -1;
        Integer month = monthIndex.get(new CharSlice(chars, f, 3));
        return month == null ? -1 : month;
    }

    public static Instant parseDate(char[] chars, int pos, int end) {
        int day = -1;
        int month = -1;
        int year = -1;
        int hms = -1;
        // Starts one before pos so that start = pos + 1 begins exactly at pos on the first pass.
        pos--;

        while (true) {
            int start = pos + 1;
            while (start < end) {
                if (chars[start] <= 0xFF && CodecTables.inSet(chars[start], separators))
                    break;
                start++;
            }
            if (start >= end) break;

            pos = start + 1;
            while (pos < end) {
                if (chars[pos] > 0xFF || !CodecTables.inSet(chars[pos], separators))
                    break;
                pos++;
            }

            int len = pos - start;
            // A token of at most two chars is tried as the day first; if it doesn't parse it falls
            // through to the other fields, and once day is set a later two-digit token can become
            // the year.
            if (day == -1 && len <= 2) {
                day = Utils.parseDigits(chars, start, pos);
                if (day != -1) {
                    if (day < 1 || day > 31) return null;
                    continue;
                }
            }

            if (month == -1) {
                month = monthOf(chars, start, pos);
                if (month != -1) continue;
            }

            if (year == -1 && (len == 2 || len == 4)) {
                year = Utils.parseDigits(chars, start, pos);
                if (year != -1) {
                    // Two-digit years pivot at 70: "94" becomes 1994 and "05" becomes 2005.
                    if (len == 2) year += (year >= 70 ? 1900 : 2000);
                    continue;
                }
            }

            if (hms == -1 && len == 8
                    && chars[start + 2] == ':' && chars[start + 5] == ':') {

                int hour = Utils.parseDigits(chars, start, start + 2),
                        min = Utils.parseDigits(chars, start + 3, start + 5),
                        sec = Utils.parseDigits(chars, start + 6, start + 8);

                if (hour != -1 && min != -1 && sec != -1) {
                    if (hour > 23 || min > 59 || sec > 59) return null;
                    // For example "08:49:37" gives 37 + 49*60 + 8*3600 = 31777 seconds.
                    hms = sec + min * 60 + hour * 3600;
                    continue;
                }
            }
        }

        // For "Sun, 06 Nov 1994 08:49:37 GMT", "Sun" and "GMT" fit no field and are skipped, while
        // "06", "Nov", "1994" and the time fill all four.
        if (day == -1 || month == -1 || year == -1 || hms == -1) return null;
        // LocalDate.of throws for dates that don't exist, such as day 30 of month 2, and that
        // becomes a null result.
        try {
            return Instant.ofEpochSecond(
                    LocalDate.of(year, month, day).toEpochDay() * 24 * 60 * 60 + hms
            );
        } catch (Exception e) {
            return null;
        }
    }

    public static Cookie parseSetCookie(char[] chars, int pos, int end) {
        // The cookie pair ends at the first ';' or at end; a first segment without '=' yields
        // null.
        int p = indexOf(';', chars, pos, end), eq = indexOf('=', chars, pos, p);
        if (eq == p) return null;

        String name = trimmedString(chars, pos, eq);
        if (name.isEmpty()) return null;
        String value = trimmedString(chars, eq + 1, p);

        boolean secure = false, httpOnly = false;
        Duration maxAge = null;
        Instant expires = null;
        String domain = null, path = null;

        pos = p + 1;
        while (pos < end) {
            p = indexOf(';', chars, pos, end);
            // For a bare flag like "Secure", eq equals p, so the whole segment is the attribute
            // name and eq + 1 is past p.
            eq = indexOf('=', chars, pos, p);

            Attribute a = attributeOf(chars, pos, eq);
            // UNKNOWN has no case and is ignored; a repeated attribute overwrites the earlier
            // value.
            switch (a) {
                case Expires -> {
                    Instant date = parseDate(chars, eq + 1, p);
                    if (date != null)
                        expires = date;
                }

                case Max_Age -> {
                    String s = trimmedString(chars, eq + 1, p);
                    // A Max-Age that Long.parseLong rejects is dropped, keeping any earlier value.
                    try {
                        maxAge = Duration.ofSeconds(Long.parseLong(s));
                    } catch (Exception ignored) {
                    }
                }

                case Domain -> {
                    String v = trimmedString(chars, eq + 1, p);
                    if (!v.isEmpty()) {
                        if (v.startsWith(".")) v = v.substring(1);
                        domain = v;
                    }
                }

                case Path -> {
                    String v = trimmedString(chars, eq + 1, p);
                    // A path not starting with '/' is ignored.
                    if (v.startsWith("/")) path = v;
                }

                case Secure -> secure = true;
                case HttpOnly -> httpOnly = true;
            }

            pos = p + 1;
        }

        // Max-Age takes priority; otherwise Expires becomes a duration from the current clock,
        // negative when the date has already passed.
        if (maxAge == null && expires != null)
            maxAge = Duration.ofSeconds(expires.getEpochSecond() - System.currentTimeMillis() / 1000);

        try {
            return new Cookie(name, value, maxAge, domain, path, secure, httpOnly);
        } catch (Exception e) {
            return null;
        }
    }

    static CharSlice trimmedSlice(char[] chars, int f, int t) {
        // Clamping f to t turns the reversed range eq + 1 > p of a segment without '=' into an
        // empty slice.
        if (f > t)
            f = t;
        while (t > f && isWhitespace(chars[t - 1]))
            --t;

        while (f < t && isWhitespace(chars[f]))
            ++f;

        return new CharSlice(chars, f, t - f);
    }

    static String trimmedString(char[] chars, int f, int t) {
        return trimmedSlice(chars, f, t).toString();
    }

    enum Attribute {
        Expires, Max_Age,
        Domain, Path, Secure,
        HttpOnly, UNKNOWN
    }
}
