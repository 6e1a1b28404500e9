/*
 * Shared, lazily created converter that turns a "yyyy-MM-dd HH:mm:ss" timestamp string into a
 * date-only string in the year/month/day pattern held by formatter. A null input, or text the
 * parser rejects, yields null rather than an exception. Both formats are plain instance fields, so
 * every caller of getInstance uses the same two SimpleDateFormat objects.
 */
package com.syvonix.finochatmessage.keyboard.search;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    private static DateFormatter instance;

    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormatter() {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
    }

    public static DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    public String formatDate(String sd) {
        String result = null;

        // Null input skips parsing entirely and returns null.
        if (sd != null) {
            Date date;
            try {
                date = parser.parse(sd);
                result = formatter.format(date);
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and result stays null, so callers
                // must handle a null return.
                e.printStackTrace();
            }

        }

        return result;

    }
}
