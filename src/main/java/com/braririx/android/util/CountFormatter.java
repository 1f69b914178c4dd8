package com.braririx.android.util;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CountFormatter {
    private final static NavigableMap<Long, String> PREFIXES = new TreeMap<>();

    static {
        PREFIXES.put(1_000L, "k");
        PREFIXES.put(1_000_000L, "M");
        PREFIXES.put(1_000_000_000L, "G");
        PREFIXES.put(1_000_000_000_000L, "T");
        PREFIXES.put(1_000_000_000_000_000L, "P");
        PREFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Largest prefix not above value; never null because value is at least 1000 here.
        Map.Entry<Long, String> e = PREFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Example: 1_234 gives 12, printed "1.2k"; 1_000 gives 10, printed "1k"; 12_345 gives 123,
        // printed "12k". Two or more digits before the point drop the decimal.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        //set digit as decimal place
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
