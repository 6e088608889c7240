/*
 * Tests the text helpers: case-insensitive comparison, hashing and keys; char and byte slices as
 * map keys; quoting and unquoting; space skipping; hex escapes; the header and parameter character
 * tables; and SequenceBuilder's joined text and bytes.
 */
package hl.productor.fxlib.text;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TextTest {

    @Test
    public void caseInsensitiveTextAndKeys() {
        assertTrue(TextUtil.equalsIgnoreCase("Content-TYPE", "content-type"));
        // '@' and '`' differ only by bit 0x20, like an upper/lower letter pair, yet they must not
        // compare equal.
        assertFalse(TextUtil.equalsIgnoreCase("@", "`"));
        assertFalse(TextUtil.equalsIgnoreCase("ab", "abc"));
        assertEquals(TextUtil.hashIgnoreCase("Ab"), TextUtil.hashIgnoreCase("aB"));
        String lower = "already lower";
        // Text that is already lower case comes back as the same instance, not a copy.
        assertSame(lower, TextUtil.toLowerCase(lower));
        // Lower-casing also covers non-ASCII letters, so É becomes é.
        assertEquals("mixed \u00c9", TextUtil.toLowerCase("MiXed \u00c9"));

        Set<Object> keys = new HashSet<>();
        keys.add(new CiString("Host"));
        assertTrue(keys.contains(new CiString("HOST")));
        HashMap<CharSlice, Integer> slices = new HashMap<>();
        // CharSlice takes an offset and a length (1 and 3 pick "Jan"), unlike parseDigits' from/to
        // range; its equals and hashCode ignore case, so "JAN" finds the entry.
        slices.put(new CharSlice("xJanx".toCharArray(), 1, 3), 1);
        assertEquals(1, (int) slices.get(new CharSlice("JAN".toCharArray())));
        assertEquals("Jan", new CharSlice("xJanx".toCharArray(), 1, 3).toString());
        assertEquals(ByteSlice.of("abc"), new ByteSlice("xabc".getBytes(), 1, 3));
        assertNotEquals(ByteSlice.of("abc"), ByteSlice.of("abd"));
        assertEquals(ByteSlice.of("abc").hashCode(), new ByteSlice().set("abc".getBytes(), 0, 3).hashCode());
    }

    @Test
    public void quotingAndSpaces() {
        assertEquals("\"a\\\"b\\\\\"", TextUtil.quote("a\"b\\"));
        String[] to = new String[1];
        // Starting at the opening quote at index 1, the text a\"b is unescaped to a"b. The call
        // returns 6, the index of the closing quote.
        assertEquals(6, TextUtil.readQuoted("x\"a\\\"b\"y", 1, 8, to));
        assertEquals("a\"b", to[0]);
        assertEquals(3, TextUtil.readQuoted("\"ab\"", 0, 4, to));
        assertEquals("ab", to[0]);
        // When the closing quote is missing, the return value is the end limit, 4.
        assertEquals(4, TextUtil.readQuoted("\"ab\\", 0, 4, to));
        assertEquals("token", TextUtil.tokenOrQuote("token"));
        assertEquals("\"two words\"", TextUtil.tokenOrQuote("two words"));
        // An empty string is not a token, so it is quoted.
        assertEquals("\"\"", TextUtil.tokenOrQuote(""));
        // Skipping from index 1 passes a space, a tab and a space to reach 'b' at 4; when only
        // spaces remain, the result is the string's length.
        assertEquals(4, TextUtil.skipSpaces("a \t b", 1));
        assertEquals(3, TextUtil.skipSpaces("a  ", 1));
        assertArrayEquals(new byte[]{'h', 'i'}, TextUtil.toBytes("hi"));
    }

    @Test
    public void hexAndCharacterSets() {
        // With the escape at index 0 and a limit of 3, the hex digits "4a" give 0x4A. A limit
        // leaving only one digit, or a non-hex digit, gives -1.
        assertEquals(0x4A, Hex.decodeEscape("%4a", 3, 0));
        assertEquals(-1, Hex.decodeEscape("%4", 2, 0));
        assertEquals(-1, Hex.decodeEscape("%4g", 3, 0));
        // Non-ASCII letters are never hex digits; ASCII hex letters count in either case.
        assertEquals(-1, Hex.hexValue('\u0130'));
        assertEquals(15, Hex.hexValue('F'));
        assertTrue(CodecTables.matchesAll("Content-Type", CodecTables.HeaderChars.TOKEN));
        assertFalse(CodecTables.matchesAll("a:b", CodecTables.HeaderChars.TOKEN));
        // FIELD_CONTENT accepts space, tab and chars up to 0xFF, but not 0x100.
        assertFalse(CodecTables.matchesAll("\u0100", CodecTables.HeaderChars.FIELD_CONTENT));
        assertTrue(CodecTables.matchesAll("a b\t\u00ff", CodecTables.HeaderChars.FIELD_CONTENT));
        assertFalse(CodecTables.inSet('"', CodecTables.TokenChars.QDTEXT));
        assertFalse(CodecTables.inSet('%', CodecTables.ParamChars.PARAM_NAME));
        assertTrue(CodecTables.inSet('?', CodecTables.ParamChars.PARAM_NAME));
        // '?' may appear in a parameter name but not in a parameter value.
        assertFalse(CodecTables.inSet('?', CodecTables.ParamChars.PARAM_VALUE));
    }

    @Test
    public void sequenceBuilderJoinsPieces() {
        SequenceBuilder b = new SequenceBuilder(4);
        b.append("GET").append(" ").append(new StringBuilder("/"));
        b.accept("\u0141");
        // The length counts chars: 3 + 1 + 1 + 1 = 6.
        assertEquals(6, b.length);
        assertEquals("GET /\u0141", b.toString());
        // Each char becomes one byte holding its low eight bits, so U+0141 becomes 0x41, 'A'.
        assertArrayEquals("GET /A".getBytes(), b.toByteArray());
    }
}
