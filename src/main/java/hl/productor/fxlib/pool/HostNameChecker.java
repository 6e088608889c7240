package hl.productor.fxlib.pool;

/**
 * Host names made of letter-digit-hyphen labels.
 */
public class HostNameChecker {

    /**
     * Labels of 1 to 63 letters, digits and hyphens, not starting or ending with a hyphen,
     * separated by dots; 253 characters at most.
     */
    public static boolean isValidHostName(String s, int from, int to) {
        if (to <= from || to - from > 253) {
            return false;
        }
        int labelStart = from;
        for (int i = from; i <= to; i++) {
            if (i == to || s.charAt(i) == '.') {
                int len = i - labelStart;
                if (len < 1 || len > 63 || s.charAt(labelStart) == '-' || s.charAt(i - 1) == '-') {
                    return false;
                }
                labelStart = i + 1;
                continue;
            }
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    /** "a.b.c" gives "b.c"; a single label gives null. */
    public static String parentDomain(String host) {
        int dot = host.indexOf('.');
        if (dot == -1 || dot == host.length() - 1) {
            return null;
        }
        return host.substring(dot + 1);
    }
}
