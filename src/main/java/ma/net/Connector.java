/*
 * Pairs a getPromises accessor with connect, which yields a Channel promise from a channel, string
 * and int.
 */
package ma.net;

import ma.async.Promise;

public interface Connector {
    Endpoint getPromises();
    Promise<Channel> connect(Channel channel, String f, int i);
}
