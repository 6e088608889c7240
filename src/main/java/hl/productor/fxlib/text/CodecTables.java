/*
 * Builds 256-bit character-class masks once at class load and tests characters against them.
 * range, charsOf, union and exclude compose the masks, and the nested classes group those used for
 * tokens, header fields and parameters.
 */
package hl.productor.fxlib.text;

/**
 * Character sets over the range 0..255, each stored as a 256-bit mask in four longs.
 */
public class CodecTables {
    /**
     * Range bounds are inclusive code points, so this covers a..z.
     */
    public static final long[] LOWER_ALPHA = range(97, 122);
    public static final long[] UPPER_ALPHA = range(65, 90);
    public static final long[] DIGITS = range(48, 57);
    public static final long[] ALPHA = union(LOWER_ALPHA, UPPER_ALPHA);
    public static final long[] ALNUM = union(ALPHA, DIGITS);

    public static final long[] WHITESPACE = CodecTables.charsOf(" \t");
    public static final long[] VISIBLE = CodecTables.range(0x21, 0x7e);
    public static final long[] OBS_TEXT = CodecTables.range(0x80, 0xff);

    static void setBit(long[] bits, int index) {
        // index >> 6 picks the long. Java uses only the low six bits of a long shift count, so 1l
        // << index sets bit index % 64, e.g. 'A' (65) sets bit 1 of word 1.
        bits[index >> 6] |= 1l << index;
    }

    public static boolean isWhitespace(int c) {
        return c == ' ' || c == '\t';
    }

    /**
     * c must be 0..255. Larger values index past the four words and negative ones give a negative
     * index, and both throw ArrayIndexOutOfBoundsException.
     */
    public static boolean inSet(int c, long[] set) {
        int ii = c >> 6;
        long v = 1l << c;
        long v2 = set[ii];
        return 0 != (v & v2);
    }

    /**
     * An empty string returns true. Chars above 255 fail before inSet is reached, which keeps its
     * index in range.
     */
    public static boolean matchesAll(String s, long[] set) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 255 || !inSet(c, set))
                return false;
        }
        return true;
    }

    static long[] range(int i, int j) {
        long[] set = new long[4];
        for (int k = i; k <= j; k++) {
            setBit(set, k);
        }
        return set;
    }

    static long[] exclude(long[] set, long[]... others) {
        // Clones first, so the input mask, often a shared static one, is left unchanged.
        set = set.clone();
        for (long[] exc : others) {
            for (int i = 0; i < 4; i++) {
                set[i] &= ~exc[i];
            }
        }
        return set;
    }

    public static long[] charsOf(String... strs) {
        long[] set = new long[4];
        for (String s : strs) {
            for (int i = 0; i < s.length(); i++) {
                setBit(set, s.charAt(i));
            }
        }
        return set;
    }

    public static long[] union(long[] set, long[]... others) {
        set = set.clone();
        for (long[] m : others) {
            for (int i = 0; i < 4; i++) {
                set[i] |= m[i];
            }
        }
        return set;
    }

    public static class TokenChars {
        /**
         * Same array instance as HeaderChars.TOKEN, so both names test one set.
         */
        public static final long[] TOKEN = HeaderChars.TOKEN;
        /**
         * Visible ASCII minus the double quote (0x22), ',' (0x2c), ';' (0x3b) and backslash
         * (0x5c).
         */
        public static final long[] QDTEXT = union(range(0x21, 0x21), range(0x23, 0x2b),
                range(0x2d, 0x3a), range(0x3c, 0x5b), range(0x5d, 0x7e));
    }

    public static class HeaderChars {
        public static final long[] TOKEN = charsOf("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", "!#$%&'*+-.^_`|~");
        /**
         * Reading ParamChars here initializes that class first. VISIBLE_OBS spans 0x21..0xff, so
         * this admits every visible and high byte except '#'.
         */
        public static final long[] VALUE_CHARS = exclude(ParamChars.VISIBLE_OBS, charsOf("#"));

        public static final long[] HTTP_VERSION = charsOf("HTTP/.0123456789");
        public static final long[] FIELD_CONTENT = union(WHITESPACE, VISIBLE, OBS_TEXT);
        public static final long[] FIELD_VALUE = FIELD_CONTENT;
        public static final long[] FIELD_VCHAR = FIELD_VALUE;
        /**
         * Visible ASCII and obs-text, except the double quote (0x22).
         */
        public static final long[] VCHAR_NO_DELIM = CodecTables.union(range(0x21, 0x21),
                range(0x23, 0x7e), OBS_TEXT);
    }

    public static class ParamChars {
        public static final long[] VISIBLE_OBS = range(0x21, 0xff);

        /**
         * Both masks remove '%' and '#' from 0x21..0xff, and the value mask also rejects '?'.
         */
        public static final long[] PARAM_VALUE = exclude(ParamChars.VISIBLE_OBS, charsOf("%#?"));
        public static final long[] PARAM_NAME = exclude(ParamChars.VISIBLE_OBS, charsOf("%#"));
    }
}
