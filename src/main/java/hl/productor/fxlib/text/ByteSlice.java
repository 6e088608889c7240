/*
 * Mutable view over a range of a byte array, usable as a hash key. set repoints it and recomputes
 * the hash, while equals compares the viewed bytes, so one instance can be reused as a lookup
 * probe against slices built with of.
 */
package hl.productor.fxlib.text;

import java.nio.charset.StandardCharsets;

public final class ByteSlice {
    static final byte[] EMPTY = new byte[0];

    int offset;
    int length;
    /**
     * Cached by set, and 0 after the no-arg constructor, which matches the hash of any empty
     * slice.
     */
    int hash;
    byte[] bytes;

    public ByteSlice() {
        bytes = EMPTY;
    }

    public ByteSlice(byte[] bytes, int offset, int length) {
        set(bytes, offset, length);
    }

    public static ByteSlice of(String s) {
        // One byte per char, so the slice holds the string's chars as single bytes.
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        return new ByteSlice(bytes, 0, bytes.length);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ByteSlice)) return false;
        ByteSlice other = (ByteSlice) o;
        int len = length;
        if (other.length != len) return false;
        byte[] bs = bytes, otherBytes = other.bytes;
        int off = offset, otherOff = other.offset;
        for (int end = len + off; off < end; ) {
            byte b = bs[off++];
            if (b != otherBytes[otherOff++]) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * The array is kept by reference, so later writes to it change the content without updating
     * hash. The hash mixes signed bytes, e.g. bytes {1, 2} give 1*31+2 = 33.
     */
    public ByteSlice set(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
        int i = 0, end = offset + length;
        while (offset < end) {
            i = i * 31 + bytes[offset++];
        }
        hash = i;
        return this;
    }
}
