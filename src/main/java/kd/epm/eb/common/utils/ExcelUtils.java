/*
 * Converts between Excel cell names such as "AB3" and zero-based column and row numbers.
 */
package kd.epm.eb.common.utils;

/**
 * Excel 位置("C1")与坐标的转换：x 为列、y 为行，均从 0 开始，"C1" 即 (2, 0)。
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    public static String xy2Pos(int x, int y) {
        StringBuilder col = new StringBuilder();
        // Uses base 26 with no zero digit. For x = 27, n = 28 first adds 'B', then n = 1 adds 'A',
        // giving "AB".
        for (int n = x + 1; n > 0; n = (n - 1) / 26) {
            col.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return col.append(y + 1).toString();
    }

    /**
     * "B3" 得到 (1, 2)；可带 "$"，字母不区分大小写。
     */
    public static Point pos2Point(String pos) {
        String s = pos.replace("$", "").trim().toUpperCase();
        int i = 0;
        int col = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            // Reads the letters as base-26 digits counted from 1. "AB" gives 1 * 26 + 2 = 28, and
            // subtracting 1 gives column 27.
            col = col * 26 + (s.charAt(i++) - 'A' + 1);
        }
        // Text with no leading letters, or with letters but no row part, is rejected. A
        // non-numeric row part fails in Integer.parseInt instead.
        if (i == 0 || i == s.length()) {
            throw new IllegalArgumentException("Invalid cell position: " + pos);
        }
        return new Point(col - 1, Integer.parseInt(s.substring(i)) - 1);
    }
}
