/*
 * Converts between Date and epoch-millisecond Long for storage, and passes null through unchanged
 * in both directions.
 */
package sgn.zendenex.db;

import java.util.Date;

public class DateConverter {

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
