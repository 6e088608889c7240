package hl.productor.fxlib.pool;

/**
 * A request failed on its own, not through its connection.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
