/*
 * Static helpers for case folding, hashing and comparison that touch only ASCII A-Z, plus space
 * and tab skipping, reading and writing backslash-escaped quoted strings, and choosing a bare
 * token or quoted form. hashIgnoreCase and equalsIgnoreCase fold the same letters, so values that
 * compare equal also hash equal, as CharSlice and CiString require.
 */
package hl.productor.fxlib.text;

/**
 * ASCII case-insensitive comparison, hashing and quoting utilities for text processing.
 */
public class TextUtil {

    /**
     * Converts ASCII A-Z to a-z. Other characters returned unaffected.
     */
    public static int toLowerAscii(int ch) {
        if (ch <= 'Z' && ch >= 'A') {
            // 'A' (65) becomes 'a' (97), since the two cases are 32 apart.
            return 32 + ch;
        } else {
            return ch;
        }
    }

    public static int hashIgnoreCase(CharSequence str) {
        int h = 0;
        for (int i = 0; i < str.length(); i++) {
            int c = toLowerAscii(str.charAt(i));
            // Same polynomial as String.hashCode but over lowercased chars, so "Ab" and "aB" both
            // hash to 97*31+98 = 3105.
            h = h * 31 + c;
        }
        return h;
    }

    /**
     * Returns the first index at or after i that is neither space nor tab, or the length if there
     * is none. An i already past the end is returned unchanged.
     */
    public static int skipSpaces(String _in, int i) {

        for (int n = _in.length(); i < n; ) {
            char ch = _in.charAt(i);
            if (ch != ' ' && ch != '\t') {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Decodes escaped value enclosed in quotation marks. Stores value in to[0].
     * and returns position of closing quote. returns end if ending quoted not found.
     *
     * @param start position of opening quote.
     */
    public static int readQuoted(String in, int start, int end, String[] to) {
        boolean escaped = false;

        int i = start + 1;
        StringBuilder v = null;
        for (; i < end; i++) {
            char ch = in.charAt(i);
            // The char after a backslash is taken literally, including a quote, and the backslash
            // itself is dropped.
            if (escaped) {
                escaped = false;
            } else if (ch == '"') {
                break;
            } else if (ch == '\\') {
                // The builder is created lazily at the first backslash and copies the text read so
                // far. Values without escapes therefore come out as a plain substring.
                if (v == null) {
                    v = new StringBuilder();
                    v.append(in, start + 1, i);
                }
                escaped = true;
                continue;
            }
            if (v != null) {
                v.append(ch);
            }
        }
        // to is left untouched when the closing quote is missing, e.g. "\"abc" with start 0 and
        // end 4 returns 4.
        if (i == end) {
            return end; // missing end quote
        }
        to[0] = v == null ? in.substring(start + 1, i) : v.toString();
        return i;
    }

    /**
     * Escapes '"' and '\' characters and encloses in quotation marks.
     */
    public static String quote(String s) {
        // Leaves room for the two quotes plus ten escapes before the builder has to grow.
        StringBuilder buf = new StringBuilder(s.length() + 2 + 10);
        appendQuoted(buf, s);
        return buf.toString();
    }

    public static void appendQuoted(StringBuilder buf, String s) {
        buf.append('\"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') {
                buf.append('\\');
            }
            buf.append(ch);
        }
        buf.append('\"');
    }

    /**
     * Chars are equal if identical or if they form an ASCII upper/lower pair.
     */
    public static boolean equalsIgnoreCase(int a, int b) {
        if (a == b) return true;
        return isCaseVariant(a, b);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int n = a.length();
        if (n != b.length()) return false;
        for (int i = 0; i < n; i++) {
            if (!equalsIgnoreCase(a.charAt(i), b.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the same instance when no A-Z is present, and copies the chars only at the first
     * uppercase letter.
     */
    public static String toLowerCase(String s) {
        char[] cs = null;
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            if ('A' <= ch && ch <= 'Z') {
                if (cs == null) cs = s.toCharArray();
                ch += 32;
                cs[i] = (char) ch;
            }
        }
        return cs == null ? s : new String(cs);
    }

    private static boolean isCaseVariant(int a, int b) {
        // Only a distance of exactly 32 between two ASCII letters counts. E.g. '[' (91) and '{'
        // (123) are also 32 apart but differ.
        int k = a - b;
        if (k == 32) {
            return 'a' <= a && a <= 'z';
        } else if (k == -32) {
            return 'A' <= a && a <= 'Z';
        } else {
            return false;
        }
    }


    public static byte[] toBytes(CharSequence str) {
        // Each char keeps only its low 8 bits, one byte per char.
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    public static String tokenOrQuote(String s) {
        String valueString;
        // The empty string always becomes "\"\"". Any char outside the token set, such as a space,
        // forces quoting.
        if (!s.isEmpty() && CodecTables.matchesAll(s, CodecTables.HeaderChars.TOKEN))
            valueString = s;
        else
            valueString = TextUtil.quote(s);
        return valueString;
    }
}
