/*
 * Checks that a PrintStreamLogger writing into an in-memory stream drops messages below its level.
 * Each message it keeps becomes a line with a millisecond timestamp, the thread name, a padded
 * level and the logger name. An error message is followed by the exception's stack trace. The
 * second test checks that loggers are shared per name and start at INFO.
 */
package hl.productor.fxlib.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void logsAtOrAboveItsLevelWithTimestampAndError() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Logger log = new PrintStreamLogger("net", Logger.Level.INFO, new PrintStream(out, true));
        // DEBUG ranks below the INFO threshold, so nothing is written.
        log.log(Logger.Level.DEBUG, "hidden %d", 1);
        assertEquals("", out.toString());
        log.log(Logger.Level.WARN, "shown %d of %s", 2, "three");
        log.error("failed: %s", new IllegalStateException("cause"));
        // Splitting on \R accepts any line separator the platform's PrintStream emits.
        String[] lines = out.toString().split("\\R");
        // "WARN" is padded to five characters, hence two spaces before the name; JUnit runs the
        // test on the "main" thread.
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[main\\] WARN  net - shown 2 of three"));
        assertTrue(lines[1], lines[1].endsWith(" ERROR net - failed: java.lang.IllegalStateException: cause"));
        // After the message line comes the exception's own toString line, then its frames, which
        // start in this test because the exception was created here.
        assertEquals("java.lang.IllegalStateException: cause", lines[2]);
        assertTrue(lines[3].trim().startsWith("at hl.productor.fxlib.log.LoggerTest."));
    }

    @Test
    public void loggersAreSharedPerNameAndDefaultToInfo() {
        Logger a = Logger.getLogger(LoggerTest.class);
        // Both lookups key on the class's full name and yield one instance.
        assertSame(a, Loggers.getLogger(LoggerTest.class.getName()));
        assertEquals(Logger.Level.INFO, a.level());
    }
}
