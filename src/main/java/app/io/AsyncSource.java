package app.io;

/**
 * A byte source that reads asynchronously.
 */
public interface AsyncSource extends ByteSource {
}
