package app.http;

import hl.productor.fxlib.pool.WireLogger;

import java.time.Duration;

/**
 * Settings of one connection.
 */
public class ConnectionSettings {
    /** How long a request with Expect: 100-continue holds its body back; null = no wait. */
    public Duration continueSignal;
    /** Receives what is written; null = no wire log. */
    public WireLogger logger;
}
