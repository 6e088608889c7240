/*
 * Checks media-type parsing and the header-parameter parser. MediaType.parse lowercases the type,
 * subtype and parameter names and unquotes values, yet toString still gives back the raw input.
 * Malformed input is rejected with one fixed message. ParameterParser.parseParameters fills a
 * caller's map over a start/end range and returns the index where it stopped.
 */
package app.mime;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MediaTypeTest {

    @Test
    public void parseNormalizesTypeAndReadsParameters() {
        // Mixed case goes in and lowercase type, subtype and parameter names come out; the quoted
        // value loses its quotes.
        MediaType m = MediaType.parse("Text/HTML; Charset=\"UTF-8\"; q=0.5");
        assertEquals("text", m.type);
        assertEquals("html", m.subtype);
        assertEquals("text/html", m.fullType);
        assertEquals("UTF-8", m.parameters.get("charset"));
        assertEquals("0.5", m.parameters.get("q"));
        assertEquals("Text/HTML; Charset=\"UTF-8\"; q=0.5", m.toString());
        assertEquals("application/json", MediaType.parse(" application / json ").fullType);
    }

    @Test
    public void malformedTypesAreRejected() {
        // The cases are no slash, an empty type, a space inside the type, an empty subtype, and a
        // DEL control character in a parameter value.
        for (String bad : new String[]{"text", "/plain", "te xt/plain", "text/", "text/plain; a=\u007f"}) {
            try {
                MediaType.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                assertEquals("invalid Content-Type format", e.getMessage());
            }
        }
    }

    static Map<String, String> params(String text, boolean commaDelimits) {
        Map<String, String> map = new HashMap<>();
        ParameterParser.parseParameters(text, 0, text.length(), map, commaDelimits);
        return map;
    }

    @Test
    public void headerParameters() {
        assertEquals("{a=1, b=x;y}", params("; A=1 ;b=\"x;y\"", false).toString());
        // Inside quotes \" gives a quote and \\ gives a backslash, so the stored value is "q\.
        assertEquals("{a=\"q\\}", params(";a=\"\\\"q\\\\\"", false).toString());
        assertEquals("{a=1, b=2}", params(";a=1;b=2;a", false).toString());
        assertEquals("{a=1, b=2}", params(";a=1;=3;b=2", false).toString());
        // Without comma delimiting, an unquoted value runs on through spaces and commas to the end
        // of the range.
        assertEquals("1 2, b=3", params(";a=1 2, b=3", false).get("a"));
        String list = ";a=1, b=3";
        Map<String, String> map = new HashMap<>();
        // With comma delimiting on, parsing stops at the comma and returns its index, 4, so b is
        // never read.
        assertEquals(4, ParameterParser.parseParameters(list, 0, list.length(), map, true));
        assertEquals("{a=1}", map.toString());
        assertEquals("{}", params(";a=\"open", false).toString());
    }

    @Test
    public void aParameterWithoutValueDoesNotSwallowTheNext() {
        // The valueless foo does not take "; charset=utf-8" as its value, and the expected map is
        // empty, so neither name is recorded.
        assertEquals("{}", params("; foo; charset=utf-8", false).toString());
        assertEquals("{}", MediaType.parse("text/plain; foo; charset=utf-8").parameters.toString());
    }
}
