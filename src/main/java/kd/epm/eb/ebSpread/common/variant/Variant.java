/*
 * Holds one cell value together with its type code. The code is either worked out from the Java
 * type or given by the caller. Long and decimal numbers are stored as BigDecimal. Values are
 * compared by kind, and toString gives the displayed text.
 */
package kd.epm.eb.ebSpread.common.variant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * 单元格的值及其类型码：
 * 0 空，3 Integer，7 String，8 Boolean，9 长整数，10 小数，12 Date，13 Calendar。
 * 9 与 10 的值都以 BigDecimal 保存。
 */
public class Variant implements Comparable<Variant>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final int VT_NULL = 0;
    private static final int VT_INT = 3;
    private static final int VT_STRING = 7;
    private static final int VT_BOOLEAN = 8;
    private static final int VT_LONG = 9;
    private static final int VT_DECIMAL = 10;
    private static final int VT_DATE = 12;
    private static final int VT_CALENDAR = 13;

    /**
     * 无权查看时显示的加密值，共用同一实例
     */
    public static final Variant encryptVariant = new Variant("******", VT_STRING);

    private final Object value;

    private final int vt;

    /**
     * 按值的 Java 类型定类型码；其他对象按文本保存。
     */
    public Variant(Object value) {
        if (value instanceof Variant) {
            // Copies both the value and the type of another Variant instead of wrapping it.
            this.value = ((Variant) value).value;
            this.vt = ((Variant) value).vt;
        } else {
            int type = typeOf(value);
            this.vt = type;
            // Objects of any unlisted type are stored as their String.valueOf text with the String
            // code.
            this.value = type == VT_STRING ? String.valueOf(value) : normalize(value, type);
        }
    }

    public Variant(Object value, int vt) {
        // The given code is not checked against the value. Only codes 9 and 10 cause a number to
        // be changed.
        this.vt = vt;
        this.value = normalize(value, vt);
    }

    private static int typeOf(Object value) {
        if (value == null) {
            return VT_NULL;
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte share the Integer code and keep their own Java type.
            return VT_INT;
        } else if (value instanceof Long) {
            return VT_LONG;
        } else if (value instanceof Number) {
            // Any other Number, such as Double or BigInteger, gets the decimal code.
            return VT_DECIMAL;
        } else if (value instanceof Boolean) {
            return VT_BOOLEAN;
        } else if (value instanceof Date) {
            return VT_DATE;
        } else if (value instanceof Calendar) {
            return VT_CALENDAR;
        }
        return VT_STRING;
    }

    private static Object normalize(Object value, int vt) {
        if ((vt == VT_LONG || vt == VT_DECIMAL) && value instanceof Number && !(value instanceof BigDecimal)) {
            // Building the BigDecimal from toString keeps the shown digits: the Double 0.1 becomes
            // 0.1, not its binary expansion.
            return new BigDecimal(value.toString());
        }
        return value;
    }

    public Object getValue() {
        return value;
    }

    public int getVt() {
        return vt;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isEmpty() {
        // Also true for an empty string. A value of blank spaces does not count as empty.
        return value == null || value.toString().isEmpty();
    }

    public boolean isNumber() {
        // Decided by the stored value, not by the code, so an Integer with code 3 and a BigDecimal
        // both count.
        return value instanceof Number;
    }

    public boolean isDate() {
        // Decided by the code, so a Date stored with the String code is not treated as a date.
        return vt == VT_DATE || vt == VT_CALENDAR;
    }

    /**
     * 数值按大小、日期按时间、布尔按真假比较，其余按文本；空值最小。
     */
    @Override
    public int compareTo(Variant o) {
        Object other = o == null ? null : o.value;
        if (value == null || other == null) {
            // A null value sorts before any non-null value, and two nulls compare equal. A null
            // argument counts as a null value.
            return value == null ? (other == null ? 0 : -1) : 1;
        }
        if (value instanceof Number && other instanceof Number) {
            // Comparing as BigDecimal ignores the number type and scale, so Integer 2 and
            // BigDecimal 2.00 compare equal.
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(other.toString()));
        }
        if (isDate() && o.isDate()) {
            // Both sides need a date code. millis expects the stored value to be a Date or a
            // Calendar.
            return Long.compare(millis(value), millis(other));
        }
        if (value instanceof Boolean && other instanceof Boolean) {
            return ((Boolean) value).compareTo((Boolean) other);
        }
        // Mixed kinds compare as text, so the number 10 sorts before the text "9".
        return toString().compareTo(o.toString());
    }

    private static long millis(Object date) {
        return date instanceof Calendar ? ((Calendar) date).getTimeInMillis() : ((Date) date).getTime();
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent form, so 1E+3 prints as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        // A Calendar is shown through Date.toString of its time.
        return value instanceof Calendar ? ((Calendar) value).getTime().toString() : value.toString();
    }
}
