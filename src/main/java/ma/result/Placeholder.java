/*
 * Holds one public method, describe, declared to return a String.
 */
package ma.result;

public class Placeholder {

    public String describe() {
        throw null;
    }
}
