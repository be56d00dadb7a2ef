/*
 * Two independent static helpers. format groups an amount without changing its digits. formatText
 * swaps digits in HTML by walking it one character at a time, with one flag for being inside a tag
 * and one for being inside an entity.
 */
package ir.velbelix.examapp.helper;

/**
 * Formats digits for display: amounts get thousands separators, question text gets Persian digits.
 */
public class DigitFormatter {

    /**
     * Groups the whole part of a number string by threes with ',' and keeps the sign and any
     * decimal part as they are, e.g. "1200000" gives "1,200,000" and "-12500.5" gives "-12,500.5".
     * Digits stay ASCII, so removing the ',' gives back a parsable number. Text that is not a
     * plain number is returned unchanged.
     */
    public static String format(String number) {
        if (number == null) {
            return null;
        }
        // The sign is split off before grouping; an input of only a sign leaves whole empty and
        // comes back unchanged.
        String text = number.trim();
        String sign = "";
        if (text.startsWith("-") || text.startsWith("+")) {
            sign = text.substring(0, 1);
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        String whole = dot >= 0 ? text.substring(0, dot) : text;
        String fraction = dot >= 0 ? text.substring(dot) : "";
        if (whole.isEmpty() || !whole.matches("[0-9]+") || !fraction.matches("(\\.[0-9]*)?")) {
            // The untrimmed input is returned here, for example "1e5" or "12a".
            return number;
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            // A comma goes before each index whose distance to the end is a multiple of 3; for
            // example, "12500" (length 5) gets one before index 2, giving "12,500".
            if (i > 0 && (whole.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(whole.charAt(i));
        }
        return sign + grouped + fraction;
    }

    /**
     * Writes the ASCII digits of question or choice HTML as Persian digits. Digits inside tags
     * (attributes such as sizes and links) and inside character entities are left as they are.
     */
    public static String formatText(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(html.length());
        boolean inTag = false;
        boolean inEntity = false;
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (inTag) {
                if (c == '>') {
                    inTag = false;
                }
            } else if (inEntity) {
                // Any character that can't belong to an entity ends it and is copied unchanged. So
                // in "&amp 5" the space ends the entity and the 5 is converted, while in "&#1234;"
                // every digit stays.
                if (c == ';' || !(Character.isLetterOrDigit(c) || c == '#')) {
                    inEntity = false;
                }
            } else if (c == '<') {
                inTag = true;
            } else if (c == '&') {
                inEntity = true;
            } else if (c >= '0' && c <= '9') {
                // ASCII digits map to U+06F0 to U+06F9 by offset; for example, '3' becomes U+06F3.
                c = (char) ('\u06F0' + (c - '0'));
            }
            result.append(c);
        }
        return result.toString();
    }
}
