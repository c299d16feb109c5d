/*
 * Turns the different cell value forms into java.util.Date.
 */
package kd.epm.eb.ebBusiness.sql.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import kd.epm.eb.ebSpread.common.variant.Variant;

public class TypeConversionUtils {

    private TypeConversionUtils() {
    }

    /**
     * 转为 Date：Variant 取其值；Date、Calendar、毫秒数；文本为 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"。
     */
    public static Date objToDate(Object obj) {
        if (obj instanceof Variant) {
            // Unwraps a Variant first, so the checks below apply to the value it holds.
            obj = ((Variant) obj).getValue();
        }
        if (obj == null || obj instanceof Date) {
            // null comes back as null, and a Date comes back unchanged.
            return (Date) obj;
        }
        if (obj instanceof Calendar) {
            return ((Calendar) obj).getTime();
        }
        if (obj instanceof Number) {
            // A number is read as milliseconds since the epoch.
            return new Date(((Number) obj).longValue());
        }
        String s = obj.toString().trim();
        // Text of at most 10 characters is read as an ISO date at midnight. Longer text has its
        // space replaced by 'T' and is read as an ISO date-time. Other formats throw
        // DateTimeParseException.
        LocalDateTime time = s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.replace(' ', 'T'));
        // The local time is converted using the system default time zone.
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
