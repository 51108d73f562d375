package EvriVex;

import java.util.regex.Pattern;

public class InputValidator {

    /*
     * Judges whether or not the device group string is free of the following special characters: ! ; = :
     */
    public static boolean isValidDeviceGroup(String str) {

        // Null or empty input is invalid. Input made only of spaces is not rejected.
        if (str == null || str.isEmpty()) {
            return false;
        }

        // If the string contains !, ;, = or :, return false.
        char[] invalidChars = { '!', ';', '=', ':' };
        for (char ch : invalidChars) {
            if (str.indexOf(ch) >= 0) {
                return false;
            }
        }

        // Return true as there is no problem with any of the characters.
        return true;
    }

    /*
     * HTML tag check
     */
    public static boolean containsHtml(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // Matches a < ... > pair anywhere, allowing > inside quoted parts. For example "<b>" and
        // "<>" give true, while "1 < 2" gives false.
        String htmlPattern = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(htmlPattern);
        java.util.regex.Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public static void main(String[] args) {}

}
