/*
 * Represents a media type such as a Content-Type value: type and subtype are trimmed, checked as
 * header tokens and lowercased, and parameters are kept alongside. A parsed value keeps the
 * original text as its string form, while the other constructors assemble it from the normalized
 * parts. Any malformed part throws IllegalArgumentException through checkArgument.
 */
package app.mime;

import hl.productor.fxlib.text.CodecTables;
import hl.productor.fxlib.text.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaType {

  public static final MediaType
          TEXT_PLAIN = new MediaType("text", "plain"),
          TEXT_PLAIN_ASCII = new MediaType("text", "plain", "charset", "US-ASCII"),
          TEXT_PLAIN_LATIN1 = new MediaType("text", "plain", "charset", "ISO-8859-1"),
          TEXT_PLAIN_UTF8 = new MediaType("text", "plain", "charset", "UTF-8"),
          TEXT_HTML_UTF8 = new MediaType("text", "html", "charset", "UTF-8"),
          APPLICATION_OCTET_STREAM = new MediaType("application", "octet-stream"),
          APPLICATION_JSON = new MediaType("application", "json"),
          APPLICATION_JSON_UTF8 = new MediaType("application", "json", "charset", "UTF-8");

  final String value;
  final String type;
  final String subtype;
  final String fullType;
  final Map<String, String> parameters;

  /**
   * For example, "Text/HTML; Charset=UTF-8" gives type text, subtype html, fullType text/html and
   * parameters {charset=UTF-8}, while toString still returns the input unchanged.
   */
  MediaType(String mediaType) {
    this.value = mediaType;
    int index = mediaType.indexOf('/');
    checkArgument(index != -1);
    this.type = normalizeToken(mediaType.substring(0, index));
    String p = mediaType.substring(index + 1);
    Map<String, String> params;
    index = p.indexOf(';');
    if (index == -1) {
      this.subtype = normalizeToken(p);
      this.fullType = type + "/" + subtype;
      params = Collections.emptyMap();
    } else {
      this.subtype = normalizeToken(p.substring(0, index));
      this.fullType = type + "/" + subtype;
      HashMap<String, String> parsed = new HashMap<>();
      // Parsing starts at the ';' itself, because parseParameters steps past the delimiter before
      // reading each key. Keys come back lowercased, and commas do not split parameters.
      ParameterParser.parseParameters(p, index, p.length(), parsed, false);
      for (Map.Entry<String, String> e : parsed.entrySet()) {
        // The returned token is discarded; the call only rejects keys that are not valid tokens,
        // and values outside the header field-content characters are rejected too.
        normalizeToken(e.getKey());
        checkParameterValue(e.getValue());
      }
      params = Collections.unmodifiableMap(parsed);
    }
    parameters = params;
  }

  public MediaType(String type, String subtype) {
    this.type = normalizeToken(type);
    this.subtype = normalizeToken(subtype);
    parameters = Collections.emptyMap();
    this.fullType = this.type + "/" + this.subtype;
    this.value = fullType;
  }

  public MediaType(String type, String subtype, String paramKey, String paramValue) {
    StringBuilder sb = new StringBuilder();
    this.type = normalizeToken(type);
    this.subtype = normalizeToken(subtype);
    sb.append(this.type).append('/');
    sb.append(this.subtype);
    this.fullType = sb.toString();
    paramKey = normalizeToken(paramKey);
    checkParameterValue(paramValue);
    parameters = Collections.singletonMap(paramKey, paramValue);
    // The parameter value passes through TextUtil.tokenOrQuote, so value is the normalized
    // type/subtype followed by ;key=value.
    sb.append(';').append(paramKey).append('=').append(TextUtil.tokenOrQuote(paramValue));
    this.value = sb.toString();
  }

  static void checkArgument(boolean ex) {
    if (!ex) {
      throw new IllegalArgumentException("invalid Content-Type format");
    }
  }

  public static MediaType parse(String mediaType) {
    return new MediaType(mediaType);
  }

  void checkParameterValue(String value) {
    checkArgument(value != null);
    checkArgument(CodecTables.matchesAll(value, CodecTables.HeaderChars.FIELD_CONTENT));
  }

  String normalizeToken(String value) {
    checkArgument(value != null);
    value = value.trim();
    checkArgument(!value.isEmpty());
    checkArgument(CodecTables.matchesAll(value, CodecTables.HeaderChars.TOKEN));
    return TextUtil.toLowerCase(value);
  }

  @Override
  public String toString() {
    return value;
  }

}
