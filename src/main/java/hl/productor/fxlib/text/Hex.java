/*
 * Lookup tables for hexadecimal digits: HEX_VALUES maps each char up to 0xff to its digit value or
 * -1, and HEX_CHARS gives the uppercase digit for each value. decodeEscape uses them to read two
 * digits after an escape marker.
 */
package hl.productor.fxlib.text;

import java.util.Arrays;

public class Hex {
    public static int[] HEX_VALUES = new int[256];
    public static char[] HEX_CHARS;

    static {
        Arrays.fill(HEX_VALUES, -1);
        for (int i = 0; i < 10; i++) {
            HEX_VALUES['0' + i] = i;
        }
        for (int i = 0; i < 6; i++) {
            int hexValue = 10 + i;
            // Both letter cases map to one value, e.g. 'b' and 'B' give 11.
            HEX_VALUES['a' + i] = HEX_VALUES['A' + i] = hexValue;
        }

        HEX_CHARS = "0123456789ABCDEF".toCharArray();
    }

    public static int hexValue(char c) {
        // Keeps chars beyond 0xff out of the 256-entry table.
        if (c > 0xff) return -1;
        return HEX_VALUES[c];
    }

    /**
     * Decodes the two hex digits following position i; returns -1 if they are missing or invalid.
     */
    public static int decodeEscape(String s, int end, int i) {
        // Both i+1 and i+2 must lie below end. E.g. "%4" with end 2 fails because 0+2 >= 2.
        if (i + 2 >= end) {
            return -1;
        }
        int k0 = Hex.hexValue(s.charAt(i + 1));
        if (k0 == -1) {
            return -1;
        }
        int k1 = Hex.hexValue(s.charAt(i + 2));
        if (k1 == -1) {
            return -1;
        }
        // The high digit comes first: "%4A" gives 4 << 4 | 10 = 74.
        return k0 << 4 | k1;
    }

}
