/*
 * Checks how Assertions.require reports failure: each call runs through failure(), and the test
 * compares the resulting message, or "passed", with the expected text.
 */
package assertions;

import static org.junit.Assert.*;

import org.junit.Test;

public class AssertionsTest {

    /**
     * Returns the AssertionError's message, with String.valueOf turning a null message into
     * "null", or "passed" when r completes; other throwables propagate.
     */
    static String failure(Runnable r) {
        try {
            r.run();
        } catch (AssertionError e) {
            return String.valueOf(e.getMessage());
        }
        return "passed";
    }

    @Test
    public void requireFailsOnNullOrFalse() {
        assertEquals("passed", failure(() -> Assertions.require((Object) 1)));
        assertEquals("null", failure(() -> Assertions.require((Object) null)));
        assertEquals("passed", failure(() -> Assertions.require("name", (Object) "x")));
        assertEquals("name", failure(() -> Assertions.require("name", (Object) null)));
        assertEquals("passed", failure(() -> Assertions.require("ok", true)));
        assertEquals("size", failure(() -> Assertions.require("size", false)));
        // the one-String form always fails
        assertEquals("always", failure(() -> Assertions.require("always")));
    }
}
