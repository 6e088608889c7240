/*
 * Checks that FailedSource hands back the one exception it was built with on every read, and that
 * close completes at once. Any read after close throws IllegalStateException("closed").
 */
package hl.productor.fxlib.source;

import static org.junit.Assert.*;

import java.io.FileNotFoundException;

import org.junit.Test;

public class FailedSourceTest {

    @Test
    public void everyReadFailsUntilClosed() {
        FileNotFoundException error = new FileNotFoundException("body.bin");
        FailedSource source = new FailedSource(error);
        assertSame(error, source.read().toResult().getException());
        // Repeated reads keep failing with the same instance and never switch to an end of data.
        assertSame(error, source.read().toResult().getException());
        assertTrue(source.close().isDone());
        try {
            source.read();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("closed", e.getMessage());
        }
    }
}
