/*
 * Wraps a String so equals and hashCode ignore ASCII letter case, e.g. CiString("Host") equals
 * CiString("HOST"). The hash is computed once at construction.
 */
package hl.productor.fxlib.text;

public final class CiString {
    final String value;
    final int hash;

    public CiString(String value) {
        this.value = value;
        this.hash = TextUtil.hashIgnoreCase(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CiString)) return false;
        String value = this.value;
        String a = value, b = ((CiString) o).value;
        if (a == b) return true;
        return TextUtil.equalsIgnoreCase(value, b);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
