/*
 * Exception carrying a key and a long value; by default the message is key=value, e.g. size=5.
 */
package ma.result;

public class KeyedValueException extends Exception {
    final String key;
    final long value;
    public KeyedValueException(String key, long value) {
        this(key, value, key+"="+value);
    }
    public KeyedValueException(String key, long value, String message) {
        super(message);
        this.key = key;
        this.value = value;
    }
}
