/*
 * Turns Date values into display strings in three formats. Each returns an empty string for null
 * dates and for dates whose year lies outside 2000 to 3000, which isMinOrMaxDate treats as minimum
 * or maximum markers.
 */
package cz.syvonex.avedroid.services;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateExtensions {
    final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();

    public boolean isMinOrMaxDate(Date date)
    {
        if (date == null)
            return false;

        // rough estimation
        int year = date.getYear() + 1900;
        // getYear counts from 1900. So 1999 and 3001 count as min or max, while 2000 and 3000 do
        // not.
        return (year < 2000) || (year > 3000);
    }

    public String toDateTimeString(Date date) {
        if (date == null)
            return "";

        if (isMinOrMaxDate(date))
            return "";

        return dateTimeFormat.format(date);
    }

    public String toShortDateTimeString(Date date) {
        if (date == null)
            return "";

        if (isMinOrMaxDate(date))
            return "";

        DateTimeFormatter formatter = DateTimeFormat.forPattern("d.M.yyyy HH:mm:ss");
        return formatter.print(new DateTime(date));
    }

    public String toHoursAndMinutesString(Date date) {
        if (date == null)
            return "";

        if (isMinOrMaxDate(date))
            return "";

        int hours = date.getHours();
        int minutes = date.getMinutes();

        // Hours are unpadded and minutes are padded to two digits, so 9:05 prints as "9:05" and
        // 14:30 as "14:30".
        return hours + ":" + String.format("%02d", minutes);
    }
}
