package app.http;

import java.nio.ByteBuffer;

import app.io.ByteSource;
import ma.async.AsyncSource;
import ma.async.Promise;

/**
 * Disposing of response content.
 */
public class Responses {

    /** Drops the content unread. */
    public static void close(HttpResponse response) {
        ByteSource body = response.getBody();
        if (body != null) {
            body.close();
        }
    }

    /** Reads the content to its end, discarding it, then closes it. */
    public static Promise<Void> drain(HttpResponse response) {
        ByteSource body = response.getBody();
        if (body == null) {
            return Promise.VOID_COMPLETED;
        }
        AsyncSource<ByteBuffer> chunks = body::read;
        return chunks.forEach(chunk -> {
        }).thenCall(body::close);
    }
}
