/*
 * Stateless helpers that convert between numbers and strings. They cover decimal-to-hex text,
 * splitting nanoseconds into time parts, packing up to four characters into an int and back,
 * packing letters into a padded number, turning escaped newlines into real ones, and parsing
 * colon-separated times.
 */
package com.wb.bdj.util;

import java.util.StringTokenizer;

import javax.media.Duration;

public class MiscUtil {
    public MiscUtil() {
    }

    /**
     * Parses a decimal int and builds uppercase hex digits from the low end: 255 gives remainder
     * 15 twice, so F and then FF. The do-while makes "0" give "0"; null or empty input gives "".
     */
    public static String toHex(String s) {
        String result = "";
        if (s != null && s.length() > 0) {
            int i = Integer.parseInt(s);
            do {
                int rem = i % 16;
                i /= 16;
                switch (rem) {
                    case 10: result = "A" + result;
                        break;
                    case 11: result = "B" + result;
                        break;
                    case 12: result = "C" + result;
                        break;
                    case 13: result = "D" + result;
                        break;
                    case 14: result = "E" + result;
                        break;
                    case 15: result = "F" + result;
                        break;
                    default: result = rem + result;
                }
            } while (i > 0);
        }
        return result;
    }

    public static int[] toTimeParts(final long nanos) {
        int[] out;
        // Zero or Duration.DURATION_UNKNOWN gives {0, 0, 0}. Otherwise whole seconds are split, so
        // 3725 s gives 1 hour, 2 minutes and 5 seconds; hours are not capped.
        if (nanos == 0L || Duration.DURATION_UNKNOWN != null && nanos == Duration.DURATION_UNKNOWN.getNanoseconds()) {
            out = new int[] { 0, 0, 0 };
        } else {
            long secs = nanos / 1000000000L;
            int hours = (int)(secs / 3600L);
            int mins = (int)(secs % 3600L / 60L);
            int sec = (int)(secs % 3600L) % 60;
            out = new int[] { hours, mins, sec };
        }
        return out;
    }

    /**
     * Each character's low byte is shifted in from the right, so "abcd" gives 0x61626364 and
     * shorter strings fill only the low bytes; more than four characters gives 0.
     */
    public static int packFourCC(String fourcc) {
        int ret = 0;
        if (fourcc.length() > 4) {
            return 0;
        } else {
            for (int idx = 0; idx < fourcc.length(); ++idx) {
                ret <<= 8;
                ret |= fourcc.charAt(idx) & 255;
            }

            return ret;
        }
    }

    /**
     * Peels low bytes until nothing is left; 0 or a negative value gives an empty string.
     */
    public static String unpackFourCC(int fourcc) {
        String ret = "";

        for (int f = fourcc; f > 0; f >>= 8) {
            ret = (char) (f & 255) + ret;
        }

        return ret;
    }

    // Packs each letter into 5 bits and returns the value as a zero-padded decimal string
    public static String encodeLetters(final String in) {
        // Letters count from 'a' = 0, so "ab" packs to 1 and pads to 00001; results longer than
        // five digits are not cut.
        String lowIn = in.toLowerCase();
        int number = 0;

        int j;
        for (j = 0; j < lowIn.length(); ++j) {
            number <<= 5;
            number |= lowIn.charAt(j) - 97;
        }

        String out = Integer.toString(number);

        for (j = 5 - out.length(); j-- > 0; out = "0" + out) {
            ;
        }

        return out;
    }

    public static String unescapeNewlines(final String in) {
        int prevIdx = 0;
        int nextIdx = 0;
        StringBuffer out;
        out = new StringBuffer();

        // Each two-character backslash-n sequence becomes one newline; text after the last one is
        // copied unchanged.
        while ((nextIdx = in.indexOf("\\n", prevIdx)) >= 0) {
            out.append(in.substring(prevIdx, nextIdx)).append('\n');
            prevIdx = nextIdx + 2;
        }

        if (prevIdx < in.length()) {
            out.append(in.substring(prevIdx));
        }

        return out.toString();
    }

    /**
     * Null gives 0. All tokens but the last are accumulated base 60 in accum, and the last stays
     * in value; a non-numeric token counts as 0. For "1:30", accum is 1 and value is 30, so
     * 1001001001 + 1251251250 = 2252252251, which the final divide and multiply truncate to
     * 2252000000.
     */
    public static long parseTimeToNanos(final String in) {
        if (in == null) {
            return 0L;
        } else {
            int accum = 0;
            int value = 0;
            StringTokenizer st = new StringTokenizer(in, ":");

            while (st.hasMoreTokens()) {
                accum *= 60;
                accum += value;

                try {
                    value = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }

            return (accum * 1001001001L + (long)(value * 41708375)) / 1000000L * 1000000L;
        }
    }

    /**
     * Pads to at least five digits, so 42 becomes 00042; longer numbers are unchanged.
     */
    public static String zeroPad(final int i) {
        String ret = Integer.toString(i);

        for (int c = 5 - ret.length(); c-- > 0; ret = "0" + ret) {
            ;
        }

        return ret;
    }
}
