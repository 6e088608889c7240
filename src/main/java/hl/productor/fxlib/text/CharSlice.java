/*
 * Immutable CharSequence view over part of a char array whose equality and hash ignore ASCII
 * letter case. Slices of input buffers can therefore be matched in hashed collections without
 * building Strings.
 */
package hl.productor.fxlib.text;

public final class CharSlice implements CharSequence {
    final char[] chars;
    final int offset;
    final int count;
    final int hash;

    public CharSlice(char[] chars) {
        this(chars, 0, chars.length);
    }

    public CharSlice(char[] chars, int offset, int count) {
        this.chars = chars;
        this.offset = offset;
        this.count = count;
        // The hash is computed once from the case-folded chars. The array is held by reference, so
        // changing it afterwards leaves hash and content out of step.
        this.hash = TextUtil.hashIgnoreCase(this);
    }

    @Override
    public char charAt(int i) {
        // Index is relative to offset within the shared array.
        return chars[offset + i];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CharSlice && TextUtil.equalsIgnoreCase(this, (CharSlice) o);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public int length() {
        return count;
    }

    @Override
    public CharSequence subSequence(int i, int i1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return new String(chars, offset, count);
    }
}
