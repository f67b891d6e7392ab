// Stand-in for com.wajahatkarim3.clapfab.NumberUtil (ClapFAB, not served here): short count text, e.g. 950, 1.2K, 3.4M.
package com.wajahatkarim3.clapfab;

import java.util.Locale;

public final class NumberUtil {
    private NumberUtil() {}

    public static String format(int value) {
        return format((long) value);
    }

    public static String format(long value) {
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value);
        String[] units = {"K", "M", "B", "T"};
        double scaled = value;
        int unit = -1;
        while (scaled >= 1000 && unit < units.length - 1) {
            scaled /= 1000;
            unit++;
        }
        // One decimal, cut rather than rounded, and no ".0".
        double cut = Math.floor(scaled * 10) / 10;
        String text = cut == Math.floor(cut) ? Long.toString((long) cut) : String.format(Locale.US, "%.1f", cut);
        return text + units[unit];
    }
}
