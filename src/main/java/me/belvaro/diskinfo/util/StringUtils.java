package me.belvaro.diskinfo.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Trimms leading and trailing 'chr' characters from given text.
     *
     * @param text Text to be trimmed.
     * @param chr  Character which will be trimmed from text beginning and end.
     * @return Text trimmed from 'chr' chracters.
     */
    public static String trimChar(String text, char chr) {

        // Null gives "", not null.
        if (text == null) {
            return "";
        }

        int endIndex = text.length();
        int startIndex = 0;
        char[] textChars = text.toCharArray();

        // find, how many characters from the beginning and the end should be omitted.
        while (startIndex < endIndex && textChars[startIndex] == chr) {
            startIndex++;
        }

        // A text made only of chr ends with start == end and becomes "".
        while (startIndex < endIndex && textChars[endIndex - 1] == chr) {
            endIndex--;
        }

        // The same instance is returned when nothing was trimmed. E.g. trimChar("\"abc\"", '"')
        // gives abc.
        if (startIndex > 0 || endIndex < text.length()) {
            text = text.substring(startIndex, endIndex);
        }

        return text;
    }

    /**
     * Returns true if given string is not null and not empty string.
     */
    public static boolean isNotEmpty(String str) {
        // Whitespace-only strings count as not empty.
        if (str == null || str.length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Splits strings by chosen character (delimiter), without compilation
     * of RegExps.
     *
     * @param str       String to be split.
     * @param delim     Separator character.
     * @param retEmpty  true if should be returned also empty strings. This allows
     *                  to indicate, that encountered two delimiters, without any text
     *                  between them.
     *
     */
    private static String[] splitInternal(String str, char delim,
                                          boolean retEmpty) {

        // Null input gives null, not an empty array.
        if (str == null) {
            return null;
        }

        int strLength = str.length();

        // An empty string gives an empty array, even with retEmpty.
        if (strLength == 0) {
            return new String[]{};
        }

        List<String> parsedInputs = new ArrayList<String>();

        int offset = 0;
        int curPos = 0;

        // the beginning of the string is handled like a preceding delimiter.
        boolean lastIsDelim = true;


        // going through all string characters.
        while (curPos < strLength) {

            // check, if we encountered delimiter.
            if (str.charAt(curPos) == delim) {

                // Without retEmpty, runs of delimiters collapse and leading ones add nothing. " a
                // b " gives [a, b]. With retEmpty, "a,,b" gives [a, "", b] and ",a" gives ["", a].
                if (!lastIsDelim || retEmpty) {
                    parsedInputs.add(str.substring(offset, curPos));
                    lastIsDelim = true;
                }

                offset = curPos + 1; // mark begin of the next expr
                curPos = offset;

            } else {
                lastIsDelim = false;
                curPos++;
            }
        }

        // Same as !lastIsDelim || retEmpty. A trailing delimiter adds "" only with retEmpty, e.g.
        // "a," gives [a, ""].
        if (!lastIsDelim || (retEmpty && lastIsDelim)) {
            parsedInputs.add(str.substring(offset, curPos));
        }

        String[] resultArr = new String[parsedInputs.size()];

        return parsedInputs.toArray(resultArr);
    }

    /**
     * Splits string separated by spaces.
     *
     * @param str String to be split.
     * @return Input split to single value components.
     */
    public static String[] split(String str) {
        // Runs of spaces act as one separator, and empty parts are dropped.
        return splitInternal(str, ' ', false);
    }

    /**
     * Splits string separated by given character.
     *
     * @param str       String to be split.
     * @param separator Separator character.
     * @return Input split to single value components.
     */
    public static String[] split(String str, char separator) {
        // Empty parts are dropped here too.
        return splitInternal(str, separator, false);
    }
}
