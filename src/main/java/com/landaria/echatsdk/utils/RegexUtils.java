/*
 * Regex helpers that accept null input: a URL check, collecting every match, and splitting.
 */
package com.landaria.echatsdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    private static final String REGEX_URL = "[a-zA-Z]+://[^\\s]*";

    public static boolean isURL(CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(REGEX_URL, input);
    }

    public static List<String> getMatches(String regex, CharSequence input) {
        List<String> matches = new ArrayList<>();
        if (input == null) {
            return matches;
        }
        Matcher matcher = Pattern.compile(regex).matcher(input);
        // find() scans left to right for matches that do not overlap. The regex is compiled again
        // on every call.
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        return matches;
    }

    public static String[] getSplits(String input, String regex) {
        // String.split drops trailing empty strings, so "a,b,," split on "," gives [a, b].
        return input == null ? new String[0] : input.split(regex);
    }
}
