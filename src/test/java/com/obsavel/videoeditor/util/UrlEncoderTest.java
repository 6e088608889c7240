/*
 * Checks the URL encoding helper and the id helpers: encoding twice, the shape and uniqueness of
 * generated ids, and reading a stream back to text.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class UrlEncoderTest {

    @Test
    public void encodesTwice() throws Exception {
        // Space becomes + and then %2B, and slash becomes %2F and then %252F, which gives the
        // expected string.
        assertEquals("a%2Bb%252Fc", UrlEncoder.doubleEncode("a b/c"));
    }

    @Test
    public void idsAndStreams() throws Exception {
        String id = IdUtils.generateId();
        assertTrue(id.matches("[0-9]+[0-9a-zA-Z]{6}"));
        assertNotEquals(id, IdUtils.generateId());
        assertEquals("stream text", IdUtils.readStream(new ByteArrayInputStream("stream text".getBytes())));
    }
}
