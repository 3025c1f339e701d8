package com.zenvelia.hummart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class AppDateTime {

    /**
     * Rewrites a date from one pattern to another, e.g. ("2020-01-05", "yyyy-MM-dd", "EEE, d MMM")
     * gives "Sun, 5 Jan"; a date that does not match inPattern is returned unchanged.
     */
    public static String formatDate(String date, String inPattern, String outPattern) {
        // Locale.ENGLISH keeps day and month names English on any device. Parsing is lenient, so
        // "2020-02-30" becomes 1 March.
        try {
            return new SimpleDateFormat(outPattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
