/*
 * Reads semicolon-separated key=value parameters from a header field into a map, lowercasing keys,
 * unquoting quoted values and optionally stopping at a comma.
 */
package app.mime;

import hl.productor.fxlib.text.TextUtil;

import java.util.Map;

public class ParameterParser {

  /**
   * start must point at the delimiter before the first parameter. The method returns the index of
   * the comma that ended the list, or end. A segment with no '=' before its delimiter ends parsing
   * at end, empty keys are skipped, and a repeated key overwrites the earlier value.
   */
  static int parseParameters(String text, int start, int end, Map<String, String> parameters, boolean commaDelimits) {
    while (true) {
      start++;
      int paramEnd = text.indexOf('=', start);
      if (paramEnd == -1 || paramEnd >= findValueEnd(text, start, end, commaDelimits)) {
        return end;
      }
      String key = TextUtil.toLowerCase(text.substring(start, paramEnd).trim());

      String value;
      int i = TextUtil.skipSpaces(text, paramEnd + 1);
      if (i < end && text.charAt(i) == '"') {
        String[] q = new String[1];
        paramEnd = TextUtil.readQuoted(text, i, end, q);
        // When readQuoted returns end, parsing stops and this parameter is dropped.
        if (paramEnd == end) {
          return end;
        }
        value = q[0];
        start = findValueEnd(text, paramEnd, end, commaDelimits);
      } else {
        start = findValueEnd(text, i, end, commaDelimits);
        value = text.substring(i, start).trim();
      }

      if (!key.isEmpty()) {
        parameters.put(key, value);
      }

      if (start >= end || text.charAt(start) != ';') {
        return start;
      }
    }
  }

  static int findValueEnd(String field, int start, int end, boolean commaDelimits) {
    for (int i = start; i < end; i++) {
      char c = field.charAt(i);
      if (c == ';') {
        return i;
      }
      if (c == ',' && commaDelimits) {
        return i;
      }
    }
    return end;
  }

}
