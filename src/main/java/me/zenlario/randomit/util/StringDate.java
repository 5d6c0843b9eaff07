package me.zenlario.randomit.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as stored text. The fields run from the year down to the millisecond with fixed widths,
 * so the text sorts in time order, as the history queries compare it.
 */
public class StringDate {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String dateToString(Date date) {
        // A new format on each call, as SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII in any device language.
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * Null when the text is no stored date.
     */
    public static Date stringToDate(String text) {
        try {
            // Parsing uses the default time zone, as formatting does, so a round trip keeps the
            // instant.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
