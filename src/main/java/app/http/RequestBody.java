package app.http;

import hl.productor.fxlib.http.HttpUtil;

import java.time.Instant;

import app.io.ByteSource;
import app.mime.MediaType;

/**
 * Content of a request. Http1Exchange frames it by getContentLength().
 */
public interface RequestBody {
    MediaType getMediaType();

    /**
     * Size of the body, if known; when null the body is sent chunked.
     */
    default Long getContentLength() {
        // A null length makes Http1Exchange send Transfer-Encoding: chunked.
        return null;
    }

    default String getEtag() {
        return null;
    }

    /**
     * HttpUtil builds this from getLastModified() and getEtag(), both null by default.
     */
    default String getValidator() {
        Instant last = getLastModified();
        String etag = getEtag();
        return HttpUtil.validator(last, etag);
    }

    /** Last modification, if known. */
    default Instant getLastModified() {
        return null;
    }

    default Instant getExpires() {
        return null;
    }

    /** Returns the body's content. */
    ByteSource getSource();

    default boolean isRepeatable() {
        return false;
    }
}
