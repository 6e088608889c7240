/*
 * Lets a request body pass its media type, expiry, last-modified time, validator and repeatability
 * through to the body returned by getDelegate.
 */
package app.http;

import java.time.Instant;

import app.mime.MediaType;

public interface ForwardingRequestBody extends RequestBody {
    /**
     * Content length and ETag are not forwarded, so unless overridden, getContentLength returns
     * null.
     */
    RequestBody getDelegate();

    @Override
    default MediaType getMediaType() {
        return getDelegate().getMediaType();
    }

    @Override
    default Instant getExpires() {
        return getDelegate().getExpires();
    }

    @Override
    default Instant getLastModified() {
        return getDelegate().getLastModified();
    }

    @Override
    default String getValidator() {
        return getDelegate().getValidator();
    }

    @Override
    default boolean isRepeatable() {
        return getDelegate().isRepeatable();
    }

}
