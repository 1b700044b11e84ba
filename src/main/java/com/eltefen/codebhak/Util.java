/*
 * Guesses a text's language from its first character only; both checks return false for empty text
 * and expect non-null input.
 */
package com.eltefen.codebhak;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    public static boolean isEnglishLang(String text) {
        if (text.isEmpty())
            return false;
        String firstChar = text.substring(0, 1);
        Pattern englishPattern = Pattern.compile("([a-zA-Z])");
        Matcher matcher = englishPattern.matcher(firstChar);
        return matcher.find() && !firstChar.isEmpty();
    }

    /**
     * True when the first character is not an ASCII letter, a digit or one of the listed symbols:
     * "é" gives true, while "7a" and "?x" give false; a leading space gives true, since space is
     * not listed.
     */
    public static boolean isNotEnglishLang(String text) {
        if (text.isEmpty())
            return false;
        String firstChar = text.substring(0, 1);
        Pattern symbolPattern = Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]");
        Pattern englishPattern = Pattern.compile("([a-zA-Z])");
        Pattern numberPattern = Pattern.compile("([0-9])");
        Matcher symMatcher = symbolPattern.matcher(firstChar);
        Matcher engMatcher = englishPattern.matcher(firstChar);
        Matcher numMatcher = numberPattern.matcher(firstChar);
        return !symMatcher.find() && ! engMatcher.find() && !numMatcher.find() && !firstChar.isEmpty();
    }


}
