/*
 * Parses a request-target pattern into a secure flag, a host and a path, and returns null for
 * anything it rejects. An absolute path keeps the default scheme and host, an http or https URL
 * supplies its own, and a lone asterisk is accepted only for OPTIONS.
 */
package app.http;

import hl.productor.fxlib.http.HttpUtil;

class UrlPattern {
  boolean secure;
  String host;
  String path;

  static UrlPattern create(boolean defaultSecure, String method, String urlPattern, String defaultHost) {
    UrlPattern pattern = new UrlPattern();
    pattern.secure = defaultSecure;
    pattern.host = defaultHost;

    // urlPattern must be non-empty, since charAt(0) throws on an empty string.
    if (urlPattern.charAt(0) == '/') {
      // Must be absolute path
      if (!HttpUtil.isValidPath(urlPattern)) {
        return null;
      }
    } else if (!urlPattern.equals("*")) {
      String urlPatternLowerCase = urlPattern.toLowerCase();
      boolean secure = false;
      if (!urlPatternLowerCase.startsWith("http://")) {
        if (!urlPatternLowerCase.startsWith("https://")) {
          return null;
        }
        secure = true;
      }
      pattern.secure = secure;
      // Absolute URI: only 'http' or 'https' is accepted here
      int hostIndex = pattern.secure ? 8 : 7;
      int slashIndex = urlPatternLowerCase.indexOf('/', hostIndex);
      int queryIndex = urlPatternLowerCase.indexOf('?', hostIndex);
      if (slashIndex == -1 && queryIndex == -1) {
        pattern.host = urlPatternLowerCase.substring(hostIndex);
        pattern.path = method.equals("OPTIONS") ? "*" : "/";
      } else if (slashIndex == -1 || (queryIndex != -1 && queryIndex <= slashIndex)) {
        pattern.host = urlPatternLowerCase.substring(hostIndex, queryIndex);
        pattern.path = "/" + urlPattern.substring(queryIndex);
        if (!HttpUtil.isValidPath(pattern.path)) {
          return null;
        }
      } else {
        pattern.host = urlPatternLowerCase.substring(hostIndex, slashIndex);
        pattern.path = urlPattern.substring(slashIndex);
        if (!HttpUtil.isValidPath(pattern.path)) {
          return null;
        }
      }
      return pattern;
    } else if (!method.equals("OPTIONS")) {
      // Asterisk form, only used with OPTIONS
      return null;
    }
    pattern.path = urlPattern;
    return pattern;
  }

}
