package hl.productor.fxlib.pool;

/**
 * Receives the bytes sent on a connection, as a title, a separator and a dump.
 */
public interface WireLogger {
    void log(String title, String separator, String dump);
}
