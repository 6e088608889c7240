/*
 * Exercises the pool utilities: range digit parsing, unchecked casts, boolean system properties,
 * argument checks, quiet closing that logs, the shared buffer-pool failure and key recording in
 * PoolManager.
 */
package hl.productor.fxlib.pool;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import hl.productor.fxlib.log.Logger;
import hl.productor.fxlib.log.PrintStreamLogger;
import ma.result.SilentException;

public class UtilsTest {

    @Test
    public void digitsAndProperties() {
        char[] cs = "x407y".toCharArray();
        // The range is from-inclusive, to-exclusive: indices 1..3 hold "407"; widening to 5 takes
        // in 'y', so the result is -1; an empty range gives 0.
        assertEquals(407, Utils.parseDigits(cs, 1, 4));
        assertEquals(-1, Utils.parseDigits(cs, 1, 5));
        assertEquals(0, Utils.parseDigits(cs, 2, 2));
        String s = Utils.cast((Object) "text");
        assertEquals("text", s);

        // The value is matched ignoring case, so "TRUE" counts as true.
        System.setProperty("utils.test.flag", "TRUE");
        assertTrue(Utils.getBooleanProperty(false, "utils.test.flag"));
        System.setProperty("utils.test.flag", "yes");
        // Any other text, such as "yes", reads as false even when the default is true; only an
        // absent property falls back to the default.
        assertFalse(Utils.getBooleanProperty(true, "utils.test.flag"));
        assertTrue(Utils.getBooleanProperty(true, "utils.test.absent"));
        Utils.requireProperty(true, "x");
        try {
            // A false condition throws with "required: " followed by the given name.
            Utils.requireProperty(false, "proxy.host");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("required: proxy.host", e.getMessage());
        }
        try {
            Utils.nonNull.accept(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // The pool's failed result carries the shared SilentException singleton, not a fresh
        // exception.
        assertSame(SilentException.getInstance(), Utils.bufferPool.toResult().getException());
    }

    @Test
    public void closeQuietlyLogsTheFailure() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The logger's level is ERROR, so the closing failure must be logged at ERROR to appear.
        Logger log = new PrintStreamLogger("pool", Logger.Level.ERROR, new PrintStream(out, true));
        // The IOException must be logged and swallowed; if closeQuietly rethrew it, this test
        // would fail.
        Utils.closeQuietly(() -> {
            throw new java.io.IOException("disk gone");
        }, log);
        assertTrue(out.toString(), out.toString().contains("ERROR pool - Unexpected error: java.io.IOException: disk gone"));
    }

    @Test
    public void keySupplierRecordsItsKey() {
        KeySupplier supplier = new KeySupplier("pool-7");
        assertEquals("pool-7", supplier.get());
        // Calling get leaves the key registered in the static PoolManager.keys set.
        assertTrue(PoolManager.keys.contains("pool-7"));
    }
}
