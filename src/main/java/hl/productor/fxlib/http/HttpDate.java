/*
 * Formats instants as fixed-width HTTP dates in GMT, like "Sun, 06 Nov 1994 08:49:37 GMT", by
 * copying a template and overwriting its name and digit slots from a per-thread calendar. Parsing
 * is delegated to CookieParser, which also reads monthNames to build its month lookup, so the
 * array order defines month numbers there.
 */
package hl.productor.fxlib.http;

import java.time.Instant;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class HttpDate {

    /**
     * GregorianCalendar is mutable, so each thread keeps its own calendar instead of sharing one.
     */
    static final ThreadLocal<GregorianCalendar> calendarHolder = new ThreadLocal<>();
    static final char[] dateTemplate = toChars("Xxx, 00 Xxx 0000 00:00:00 GMT");

    /**
     * Index 0 is a placeholder because DAY_OF_WEEK runs from 1 (Sunday) to 7.
     */
    static final char[][] dayNames = new char[][]{
            toChars("   "),
            toChars("Sun"),
            toChars("Mon"),
            toChars("Tue"),
            toChars("Wed"),
            toChars("Thu"),
            toChars("Fri"),
            toChars("Sat")
    };
    public static final char[][] monthNames = new char[][]{
            toChars("Jan"),
            toChars("Feb"),
            toChars("Mar"),
            toChars("Apr"),
            toChars("May"),
            toChars("Jun"),
            toChars("Jul"),
            toChars("Aug"),
            toChars("Sep"),
            toChars("Oct"),
            toChars("Nov"),
            toChars("Dec")
    };

    static final Instant
            minInstant = Instant.ofEpochSecond(-62135769600L),
            maxInstant = Instant.ofEpochSecond(253402300799L);

    static final Object lock = new Object();

    private static String formatDate(long millis, char[] template) {
        GregorianCalendar calendar = threadCalendar();
        calendar.setTimeInMillis(millis);

        // Cloning leaves the shared template unchanged between calls.
        char[] buf = template.clone();
        var dayName = dayNames[calendar.get(GregorianCalendar.DAY_OF_WEEK)];
        buf[0] = dayName[0];
        buf[1] = dayName[1];
        buf[2] = dayName[2];

        // Each position given to writeDigits is the last digit of its field, and digits are
        // written leftwards over the template's zeros.
        writeDigits(buf, 6, calendar.get(GregorianCalendar.DATE));

        // Calendar MONTH is zero-based, matching the array index directly.
        var monthName = monthNames[calendar.get(GregorianCalendar.MONTH)];
        buf[8] = monthName[0];
        buf[9] = monthName[1];
        buf[10] = monthName[2];

        writeDigits(buf, 15, calendar.get(GregorianCalendar.YEAR));

        writeDigits(buf, 18, calendar.get(GregorianCalendar.HOUR_OF_DAY));
        writeDigits(buf, 21, calendar.get(GregorianCalendar.MINUTE));
        writeDigits(buf, 24, calendar.get(GregorianCalendar.SECOND));

        return new String(buf);
    }

    public static String formatInstant(Instant instant) {
        // Instants outside the two fixed bounds are clamped to them before formatting.
        if (instant.isBefore(minInstant))
            instant = minInstant;
        else if (instant.isAfter(maxInstant))
            instant = maxInstant;

        return formatDate(instant.toEpochMilli(), dateTemplate);
    }

    static GregorianCalendar threadCalendar() {
        GregorianCalendar cal = calendarHolder.get();
        if (cal == null)
            calendarHolder.set(cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.US));

        return cal;
    }

    static void writeDigits(char[] chars, int pos, int value) {
        // Zero writes nothing and the template's '0' stays, so 6 becomes "06" and 0 becomes "00"
        // with no other padding.
        while (value > 0) {
            chars[pos] = (char) (value % 10 + '0');
            value /= 10;
            pos--;
        }
    }

    static char[] toChars(String string) {
        return string.toCharArray();
    }

    public static Instant parseInstant(String str) {
        return CookieParser.parseHttpDate(str);
    }
}
