/*
 * Static precondition checks that throw AssertionError, optionally with a message, when an object
 * is null or a condition is false.
 */
package assertions;

public class Assertions {
    /**
     * A null object fails with a bare AssertionError, because the message passed along is null.
     */
    public static void require(Object object){
        require(null, object);
    }
    // Always throws; the message is attached when present.
    public static void require(String message){
        if(message == null) throw new AssertionError();
        throw new AssertionError(message);
    }

    public static void require(String message, Object object){
        require(message, object != null);
    }

    public static void require(String message, boolean condition){
        if(!condition) require(message);
    }
}
