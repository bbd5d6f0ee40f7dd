package com.alvolor.sharedlibs.utils;

/**
 * String helpers shared by the apps.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns the text after the last '/', or the whole string when it has none.
     * "https://play.google.com/store/apps/details?id=x" gives "details?id=x".
     */
    public static String getLastPathComponent(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Turns the Java escape sequences written in a text (\n, \t, \b, \f, \r, \", \', \\, octal
     * \0..\377 and \\uXXXX) into the characters they stand for. An unknown escape is kept as it is.
     */
    public static String unescapeJavaString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '\\' || i + 1 >= text.length()) {
                sb.append(ch);
                continue;
            }
            char next = text.charAt(i + 1);
            if (next >= '0' && next <= '7') {
                // Octal escape: up to three digits, at most \377.
                int end = i + 2;
                int maxEnd = next <= '3' ? i + 4 : i + 3;
                while (end < maxEnd && end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '7') {
                    end++;
                }
                sb.append((char) Integer.parseInt(text.substring(i + 1, end), 8));
                i = end - 1;
                continue;
            }
            switch (next) {
                case '\\': sb.append('\\'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case '"': sb.append('"'); break;
                case '\'': sb.append('\''); break;
                case 'u':
                    if (isHex(text, i + 2, i + 6)) {
                        sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                        i += 5;
                        continue;
                    }
                    sb.append(ch).append(next);
                    break;
                default:
                    sb.append(ch).append(next);
                    break;
            }
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start, int end) {
        if (end > text.length()) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
