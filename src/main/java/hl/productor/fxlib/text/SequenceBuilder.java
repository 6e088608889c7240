/*
 * Collects CharSequence pieces by reference and keeps a running total length. The final char
 * array, byte array or String can then be allocated at exact size and filled in one pass.
 */
package hl.productor.fxlib.text;

import java.util.ArrayList;
import java.util.function.Consumer;

public class SequenceBuilder extends ArrayList<CharSequence> implements Consumer<CharSequence> {
    /**
     * Maintained only by accept and append, so pieces must be added through them for the exported
     * arrays to match the list.
     */
    public int length = 0;

    public SequenceBuilder(int capacity) {
        super(capacity);
    }

    @Override
    public void accept(CharSequence s) {
        super.add(s);
        length += s.length();
    }

    public char[] toCharArray() {
        char[] a = new char[length];
        int pos = 0;
        for (CharSequence s : this) {
            for (int i = 0; i < s.length(); i++) {
                a[pos++] = s.charAt(i);
            }
        }
        return a;
    }

    public SequenceBuilder append(CharSequence s) {
        super.add(s);
        length += s.length();
        return this;
    }

    public byte[] toByteArray() {
        byte[] a = new byte[length];
        int pos = 0;
        for (CharSequence s : this) {
            for (int i = 0; i < s.length(); i++) {
                // Each char keeps only its low 8 bits, so only chars up to 255 survive unchanged.
                a[pos++] = (byte) s.charAt(i);
            }
        }
        return a;
    }

    @Override
    public String toString() {
        return new String(toCharArray());
    }
}
