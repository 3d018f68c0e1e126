package me.belvaro.diskinfo.util;

import android.util.Pair;

/**
 * Provides some utilities for size mathematics.
 */
public class SizeUtils {

    /**
     * Scales given sizes to 32bit integer pair.
     */
    public static Pair<Integer, Integer> scaleToIntPair(Long size, Long custom) {
        // Either null gives (0, 0).
        if (size == null || custom == null) {
            return new Pair<Integer, Integer>(0, 0);
        }

        // Both values are divided together so their ratio holds. E.g. size 3221225472 and custom
        // 1073741824 become 3145728 and 1048576. Negative sizes are never scaled.
        while (size > Integer.MAX_VALUE) {
            size /= 1024;
            custom /= 1024;
        }

        return new Pair<Integer, Integer>(size.intValue(), custom.intValue());
    }

    /**
     * Returns size value in bytes for given textual representation of data.
     * <p>
     * As valid are accepted:
     * </p>
     * <ul>
     * <li>long numeric values</li>
     * <li>decimal numeric value followed by: K,M,G,T postfix</li>
     * </ul>
     *
     * @param sizeText Textual representation of size (data).
     * @return Parsed size in bytes.
     */
    public static Long parseSize(String sizeText) {

        // Null throws. Every other bad input returns -1.
        if (sizeText == null) {
            throw new IllegalArgumentException("Column is null.");
        }

        Long res = -1L;
        try {

            // try to fetch proper multiplier
            sizeText = sizeText.trim();

            // A single character is parsed as a plain number, so a lone "K" gives -1.
            if (sizeText.length() > 1) {
                // Ugly, but parsing table values like: 12.4g seems reliable enough.
                Character valueSuffix = (sizeText.charAt(sizeText.length() - 1));
                valueSuffix = Character.toUpperCase(valueSuffix);

                // Suffixes are case-insensitive and use 1024-based multipliers.
                if (valueSuffix.equals('T') || valueSuffix.equals('G')
                        || valueSuffix.equals('M') || valueSuffix.equals('K')) {

                    // get suffix, value multiplier
                    Long mul = 1L;
                    switch (valueSuffix) {
                        case 'T':
                            mul = 1024L*1024L*1024L*1024L;
                            break;
                        case 'G':
                            mul = 1024L*1024L*1024L;
                            break;
                        case 'M':
                            mul = 1024L*1024L;
                            break;
                        case 'K':
                            mul = 1024L;
                            break;
                    }

                    // get size value itself
                    String sizeSubstr = sizeText.substring(0, sizeText.length()-1);
                    Double parsedDouble = 0.0;

                    // parse whole/decimal value
                    if (sizeSubstr.contains(".")) {
                        // Decimals are truncated. "12.4g" gives 12.4 × 1073741824 = 13314398617.6,
                        // stored as 13314398617.
                        parsedDouble = Double.parseDouble(sizeSubstr);
                        parsedDouble = parsedDouble * mul;
                        res = parsedDouble.longValue();
                    } else {
                        // E.g. "2K" gives 2048.
                        res = Long.parseLong(sizeSubstr) * mul;
                    }

                } else {
                    res = Long.parseLong(sizeText);
                }

            } else {
                res = Long.parseLong(sizeText);
            }

        } catch (Exception e) {
            // just set invalid size for now
            res = -1L;
        }

        // -1 marks an unparseable size.
        return res;
    }


    /**
     * Returns true if given values differ by no more than limit.
     */
    public static boolean isWithin(Long ref, Long custom, int limit) {
        // Neither argument may be null.
        if (ref.equals(custom)) {
            return true;
        }

        // Swaps so the larger value comes first and the difference is never negative. E.g. 100 and
        // 130 with limit 30 gives true.
        if (ref < custom) {
            Long tmp = ref;
            ref = custom;
            custom = tmp;
        }

        return ref - custom <= limit;
    }
}
