package app.mime;

import java.util.TreeMap;

/**
 * Header fields by name, with names compared ignoring case.
 */
public class HeaderMap extends TreeMap<String, String> {

    public HeaderMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    /** Replaces any value of the field. */
    public void set(String name, String value) {
        put(name, value);
    }

    /** Removes the field. */
    public void unset(String name) {
        remove(name);
    }
}
