/*
 * Logger that writes each record as one formatted line to a fixed PrintStream, followed by the
 * stack trace of any attached Throwable.
 */
package hl.productor.fxlib.log;

import java.io.PrintStream;
import java.util.Date;

public class PrintStreamLogger implements Logger {
    final String name;
    final Level level;
    final PrintStream out;

    public PrintStreamLogger(String name, Level level, PrintStream out) {
        this.name = name;
        this.level = level;
        this.out = out;
    }

    @Override
    public void log(Level lvl, CharSequence message, Throwable e) {
        // The single Date feeds the date, time and millisecond fields through 1$, followed by the
        // thread name in brackets, the level padded to five characters, the logger name and the
        // message.
        out.printf("%1$tF %1$tT.%1$tL [%2$s] %3$-5s %4$s - %5$s%n", new Date(), Thread.currentThread().getName(), lvl, name, message);
        if (e != null)
            e.printStackTrace(this.out);
    }

    @Override
    public Level level() {
        return level;
    }

}
