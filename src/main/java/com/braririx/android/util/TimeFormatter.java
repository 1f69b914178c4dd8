/*
 * Turns time spans into short labels: formatTimeAgo takes a duration in milliseconds, and
 * formatRelativeTime takes a past timestamp measured against the current clock.
 */
package com.braririx.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.braririx.android.R;

public class TimeFormatter {

    /**
     * Uses the largest whole unit of the duration: 45,000 gives "45s ago", 5,400,000 gives "1h
     * ago" and 172,800,000 gives "2d ago"; anything under 1000, negatives included, gives "now".
     */
    public static String formatTimeAgo(long timeValue) {
        StringBuilder output = new StringBuilder();

        if (timeValue >= 1000) {
            long seconds = timeValue / 1000;
            long minutes = timeValue / (60 * 1000);
            long hours = timeValue / (60 * 60 * 1000);
            long days = timeValue / (60 * 60 * 1000 * 24);
            String relativeTimeUnit;

            if (days > 0) {
                relativeTimeUnit = "d ago";
                output.append(days);
            } else if (hours > 0) {
                relativeTimeUnit = "h ago";
                output.append(hours);
            } else if (minutes > 0) {
                relativeTimeUnit = "m ago";
                output.append(minutes);
            } else {
                relativeTimeUnit = "s ago";

                if (!output.toString().equals("")) {
                    output.append(" and ");
                }

                output.append(seconds);
            }

            output.append(relativeTimeUnit);
        } else {
            output.append("now");
        }

        return output.toString();
    }

    public static CharSequence formatRelativeTime(
            Context context, long timeMillis) {

        // Without a context there are no resources, so a fixed "Unknown" is returned.
        if (context == null) {
            return "Unknown";
        }

        long now = System.currentTimeMillis();
        long age = now - timeMillis;

        // Ages from 0 to 60 seconds get the fixed string; future times and older ages go to
        // DateUtils with minute resolution and abbreviated units.
        if (age >= 0 && age <= 60 * 1000) {
            return context.getResources().getString(R.string.less_than_a_min_ago);
        }

        return DateUtils.getRelativeTimeSpanString(timeMillis,
                now, 60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE)
                .toString();
    }
}
