package hl.productor.fxlib.pool;

import java.net.InetAddress;
import java.net.UnknownHostException;

import hl.productor.fxlib.text.Hex;

/**
 * IP address literals.
 */
public class IpAddresses {

    /** A dotted quad of decimals 0..255 as 4 bytes, or null. */
    public static byte[] parseIpv4(String s, int from, int to) {
        byte[] out = new byte[4];
        int part = 0;
        int p = from;
        while (true) {
            int start = p, value = 0;
            while (p < to && p - start < 3 && s.charAt(p) >= '0' && s.charAt(p) <= '9') {
                value = value * 10 + s.charAt(p++) - '0';
            }
            if (p == start || value > 255) {
                return null;
            }
            out[part++] = (byte) value;
            if (part == 4) {
                return p == to ? out : null;
            }
            if (p >= to || s.charAt(p) != '.') {
                return null;
            }
            p++;
        }
    }

    /**
     * Eight groups of up to four hex digits, with at most one "::" for a run of zero groups; the
     * last 32 bits may be written as a dotted quad. 16 bytes, or null.
     */
    public static byte[] parseIpv6(String s, int from, int to) {
        byte[] out = new byte[16];
        int n = 0;
        int gap = -1;
        int p = from;
        if (to - from >= 2 && s.startsWith("::", from)) {
            gap = 0;
            p += 2;
            if (p == to) {
                return out;
            }
        }
        while (p < to) {
            if (n == 16) {
                return null;
            }
            int start = p, value = 0;
            while (p < to && p - start < 4 && Hex.hexValue(s.charAt(p)) != -1) {
                value = value << 4 | Hex.hexValue(s.charAt(p++));
            }
            if (p < to && s.charAt(p) == '.') {
                // embedded IPv4 in the last 32 bits
                if (n > 12) {
                    return null;
                }
                byte[] v4 = parseIpv4(s, start, to);
                if (v4 == null) {
                    return null;
                }
                System.arraycopy(v4, 0, out, n, 4);
                n += 4;
                break;
            }
            if (p == start) {
                return null;
            }
            out[n++] = (byte) (value >> 8);
            out[n++] = (byte) value;
            if (p == to) {
                break;
            }
            if (s.charAt(p) != ':') {
                return null;
            }
            p++;
            if (p < to && s.charAt(p) == ':') {
                if (gap != -1) {
                    return null;
                }
                gap = n;
                p++;
                if (p == to) {
                    break;
                }
            } else if (p == to) {
                return null;
            }
        }
        if (gap == -1) {
            return n == 16 ? out : null;
        }
        if (n == 16) {
            return null;
        }
        // move the groups after the gap to the end
        int tail = n - gap;
        System.arraycopy(out, gap, out, 16 - tail, tail);
        for (int i = gap; i < 16 - tail; i++) {
            out[i] = 0;
        }
        return out;
    }

    /** The address for 4 or 16 bytes, without a name lookup. */
    public static InetAddress toInetAddress(byte[] address) {
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
