/*
 * Converts the value to whole seconds using the unit's milliseconds, splits it into hours, minutes
 * and seconds, and appends the label; parsing returns null.
 */
package app.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Formats a time given as a number of the chosen unit as a "mm:ss" label ("h:mm:ss" from an
 * hour on), e.g. 75000 ms gives "01:15".
 */
public class TimeLabelFormatter extends Format {

    public enum Unit {
        MS(1L), S(1000L);

        public final long millis;

        Unit(long millis) {
            this.millis = millis;
        }
    }

    public final Unit unit;

    public TimeLabelFormatter(Unit unit) {
        this.unit = unit;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Multiplying before dividing truncates to whole seconds, e.g. unit S with 90 gives 90000
        // / 1000 = 90, and unit MS with 1999 gives 1.
        long totalSeconds = ((Number) obj).longValue() * unit.millis / 1000L;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed as
            // "1:02:05"; Locale.US keeps the digits ASCII.
            toAppendTo.append(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
        } else {
            toAppendTo.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }
}
