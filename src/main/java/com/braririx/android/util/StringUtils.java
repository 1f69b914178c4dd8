/*
 * Small string helpers for two-digit padding, word capitalization and unescaping quotes.
 */
package com.braririx.android.util;

import java.util.Locale;

public class StringUtils {
    /**
     * Only one-character results are padded: 7 gives "07", 12 stays "12" and -5 stays "-5".
     */
    public static String padToTwoDigits(long input) {
        String output = String.valueOf(input);

        if (output.length() == 1) {
            output = "0" + output;
        }

        return output;
    }

    public static String capitalizeWords(String input) {
        String string = input == null ? "" : input.trim();
        String[] words = string.split(" ");
        StringBuilder output = new StringBuilder();

        for (String word : words) {
            // One-letter words stay as they are; longer ones get an upper-case first letter and a
            // lower-case rest, so "hELLO a" becomes "Hello a".
            if (word.length() > 1) {
                word = word.substring(0, 1)
                        .toUpperCase(Locale.getDefault()) +
                        word.substring(1).toLowerCase(Locale.US);
            }

            output.append(word);
            output.append(" ");
        }

        return output.toString().trim();
    }

    public static String unescapeQuotes(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }

        return input.replace("\\'", "'");
    }
}
