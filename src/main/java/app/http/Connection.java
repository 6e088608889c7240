/*
 * Pairs a channel with its settings; shutting the connection down is delegated to the channel,
 * with the graceful flag passed through.
 */
package app.http;

import ma.async.Promise;
import ma.net.Channel;

/**
 * One HTTP connection: its channel and settings.
 */
public class Connection {
    public final Channel channel;
    public final ConnectionSettings settings;

    public Connection(Channel channel, ConnectionSettings settings) {
        this.channel = channel;
        this.settings = settings;
    }

    public Promise<Void> shutdownAsync(boolean graceful) {
        return channel.shutdownAsync(graceful);
    }
}
