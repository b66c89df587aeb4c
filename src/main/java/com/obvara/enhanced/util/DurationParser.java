package com.obvara.enhanced.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses human durations like {@code 10s}, {@code 5m}, {@code 2h}, {@code 1d}, {@code 1w}. */
public final class DurationParser {
    /**
     * Each segment is a run of digits followed by one unit letter, in either case, so "1h30m"
     * parses as two segments.
     */
    private static final Pattern PART = Pattern.compile("(\\d+)([smhdw])", Pattern.CASE_INSENSITIVE);

    private DurationParser() {}

    /** Returns milliseconds, or -1 when invalid. */
    public static long parseMillis(String input) {
        if (input == null || input.isBlank()) return -1;
        Matcher matcher = PART.matcher(input.trim());
        long total = 0;
        int consumed = 0;
        boolean matched = false;
        while (matcher.find()) {
            // Only accept contiguous segments (no stray garbage between tokens).
            if (matcher.start() != consumed) return -1;
            matched = true;
            long value;
            try {
                value = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                return -1;
            }
            long unit = switch (matcher.group(2).toLowerCase()) {
                case "s" -> 1_000L;
                case "m" -> 60_000L;
                case "h" -> 3_600_000L;
                case "d" -> 86_400_000L;
                case "w" -> 604_800_000L;
                default -> -1L;
            };
            // Guards the multiplication: with value at or under MAX_VALUE / unit, value * unit
            // cannot overflow.
            if (unit < 0 || value > Long.MAX_VALUE / unit) return -1;
            // A sum past the long range is invalid too, rather than wrapping around or throwing.
            if (total > Long.MAX_VALUE - value * unit) return -1;
            total += value * unit;
            consumed = matcher.end();
        }
        // Trailing text after the last segment, or a zero total such as "0s", also yields -1.
        return matched && consumed == input.trim().length() && total > 0 ? total : -1;
    }

    /**
     * A negative expiry means no expiry at all; otherwise seconds are rounded up, so 1 ms left
     * shows "1s", not "0s".
     */
    public static String format(long expires) {
        if (expires < 0) return "Permanent";
        long remaining = Math.max(0, expires - System.currentTimeMillis());
        return Msg.formatTimeHuman((remaining + 999) / 1000);
    }
}
