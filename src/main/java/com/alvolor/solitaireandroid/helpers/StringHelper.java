package com.alvolor.solitaireandroid.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All methods are static and take non-null strings; most return the input itself when it is empty.
 */
public class StringHelper {

    //Vowels regex
    public static final String VOWELS_REGEX = "[aeiouAEIOU]";

    //Consonants regex
    public static final String LOWER_CASE_CONSONANTS_REGEX = "(?![aeiouAEIOU])[a-z]";
    /**
     * The negative lookahead excludes vowels from the range. Only ASCII counts, so accented
     * letters such as "é" are neither vowels nor consonants.
     */
    public static final String UPPER_CASE_CONSONANTS_REGEX = "(?![aeiouAEIOU])[A-Z]";

    /**
     * Returns normalized (all lowercase) String.
     *
     * @param string String to be normalized
     * @return normalized (all lowercase) String. If String is empty it returns empty String "".
     */
    @NonNull
    public static String getNormalizedString(@NonNull String string) {
        //No null support so no need for null check.
        return string.toLowerCase(Locale.US);
    }

    /**
     * Returns the string with <b>all spaces"</b> removed.
     * <p>
     * e.g. "Hello World!" -> "HelloWorld!"
     *
     * @param string The String to clean.
     * @return The cleaned String.
     */
    @NonNull
    public static String getStringNoSpaces(@NonNull String string) {
        //No null support so no need for null check.
        int length = string.length();

        //Empty string check
        if (0 == length) {
            return string;
        }
        else {
            // Removes only the space character; tabs and newlines remain, e.g. "a b\tc" becomes
            // "ab\tc".
            return string.replaceAll(" ", "");
        }
    }

    /**
     * Returns original string; no characters are given to be removed.
     * @param string         String to be manipulated.
     * @return String built from the original characters.
     */
    public static String getStringRemoveChars(@NonNull String string) {
        // A null removal set means nothing is removed, so the result has the same characters as
        // the input.
        return getStringRemoveChars(string, null);
    }

    /**
     * Returns original string with removed consonants.
     *
     * @param string String to be manipulated
     * @return String without consonants
     */
    @NonNull
    public static String getStringRemoveConsonants(@NonNull String string) {
        //No null support so no need for null check.
        return string.replaceAll(LOWER_CASE_CONSONANTS_REGEX, "").replaceAll(UPPER_CASE_CONSONANTS_REGEX, "");
    }

    /**
     * Removes all consecutive duplicates of the same character in a <code>String</code>.
     * <p>
     * e.g "aabbc" -> "abc"
     *
     * @param string <code>String</code> to clean.
     * @return New <code>String</code> with removed consecutive duplicates.
     */
    @NonNull
    public static String getStringRemoveDuplicates(@NonNull String string) {
        //No null support so no need for null check.
        int length = string.length();

        //Empty string check
        if (0 == length) {
            return string;
        }

        StringBuilder stringBuilder = new StringBuilder(length);

        //First char can't be duplicate.
        char previous = '\0';
        char[] charArray = string.toCharArray();

        for (char currentChar : charArray) {
            // Only equal neighbours collapse and the comparison is case-sensitive, so "aAa" is
            // unchanged.
            if (previous != currentChar) {
                stringBuilder.append(currentChar);
            }
            previous = currentChar;
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the string with <b>extra spaces"</b> removed.
     * <p>
     * An <b>extra space</b> is a space which is directly following a space. Whitespace at
     * start and end of the string is removed.
     * <p>
     * e.g. " Hello   World " -> "Hello World"
     *
     * @param string The String to clean.
     * @return The cleaned String.
     */
    @NonNull
    public static String getStringRemoveExtraWhitespaces(@NonNull String string) {
        //No null support so no need for null check.
        int length = string.length();

        //Empty string check
        if (0 == length) {
            return string;
        }
        else {
            //Start by clearing starting and ending white spaces
            String stringToClean = string.trim();

            StringBuilder stringBuilder = new StringBuilder();

            //Nothing precedes the first char
            char previous = '\0';
            char[] charArray = stringToClean.toCharArray();

            for (char currentChar : charArray) {
                // Only ' ' is collapsed inside the text. trim already removed every control
                // character at the ends, but inner tabs remain, e.g. " a\t\tb " becomes "a\t\tb".
                if (' ' == currentChar) {
                    if (currentChar != previous) {
                        stringBuilder.append(currentChar);
                        // previous changes only on the first space of a run, so the later spaces
                        // in that run are skipped.
                        previous = currentChar;
                    }
                    //Otherwise it is a repeated space and we can continue checking.
                    continue;
                }

                stringBuilder.append(currentChar);
                previous = currentChar;
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Returns original string with all non-letter characters removed.
     *
     * @param string String to be manipulated
     * @return String with letters only
     */
    @NonNull
    public static String getStringRemoveNumbers(@NonNull String string) {
        // With no digits to keep, punctuation, spaces and digits all go, e.g. "a-1 b" becomes
        // "ab".
        return getStringRemoveNumbers(string, null);
    }

    /**
     * Returns original string with removed vowels.
     *
     * @param string String to be manipulated
     * @return String without vowels
     */
    @NonNull
    public static String getStringRemoveVowels(@NonNull String string) {
        //No null support so no need for null check.
        return string.replaceAll(VOWELS_REGEX, "");
    }

    /**
     * Returns array of symbols present in parameter {@code string}
     *
     * @param string String where symbols are searched for.
     * @param symbols Symbols to search for.
     */
    @NonNull
    public static ArrayList<String> getSymbolsFromString(@NonNull String string, String[] symbols) {
        //No null support so no need for null check.
        ArrayList<String> symbolsList = new ArrayList<>();

        //Empty input check
        if (0 == string.length()) {
            return symbolsList;
        }

        //Add any symbol to array that is found from input string
        for (String symbol : symbols) {
            // Substring test, so an empty symbol always matches a non-empty input, and a symbol
            // listed twice is added twice. Output order follows the symbols array.
            if (string.contains(symbol)) {
                symbolsList.add(symbol);
            }
        }

        return symbolsList;
    }

    /**
     * Return <b>true</b> if string has digits.
     *
     * @param string String to check for digits.
     */
    public static boolean hasDigits(@NonNull String string) {
        for (char c : string.toCharArray()) {
            // Character.isDigit accepts Unicode digits from other scripts, not only 0-9.
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get resemblance of two strings. This method takes two strings as parameters. String "string"
     * must be more explicit (e.g. "Hello") and second string should be less explicit (e.g. "H--o").
     *
     * @param string Explicit string used in comparison
     * @param stringToSearchFrom string based on with {@code string} will be searched from. should
     *                           match the requirement to have resemblance.
     * @return true if both string got enough resemblance.
     */
    public static boolean hasResemblance(@NonNull String string, @NonNull String stringToSearchFrom) {
        //No null support so no need for null check.
        if (string.length() != stringToSearchFrom.length()) {
            // Lengths are compared on the raw strings, before any filtering.
            return false;
        }

        //Keep only letters of the explicit string.
        String explicitLessString = getStringRemoveNumbers(string);

        //Look for only consonants of the second string
        String consonantsOnly = getStringRemoveVowels(stringToSearchFrom);
        boolean result = !consonantsOnly.isEmpty() && explicitLessString.contains(consonantsOnly);

        // Either filtered form of stringToSearchFrom must appear inside the letters of string,
        // e.g. "stone" and "stoae" match because "st" is in "stone".
        if (!result) {
            //Look for only vowels of the second string.
            String vowelsOnly = getStringRemoveConsonants(stringToSearchFrom);
            result = !vowelsOnly.isEmpty() && explicitLessString.contains(vowelsOnly);
        }
        return result;
    }

    /**
     * Returns true if the string has <b>white spaces in-between</b>
     * <p>
     * e.g. "Hello World!" -> true, "Hello" -> false
     *
     * @param string The String to check.
     */
    public static boolean hasWhiteSpacesInBetween(@NonNull String string) {
        //No null support so no need for null check.
        int length = string.length();

        //Empty string check
        if (0 == length) {
            return false;
        }

        //Start by clearing starting and ending white spaces
        String stringToCheck = string.trim();

        // trim strips all control characters at the ends, but only ' ' counts in between, so
        // "a\tb" gives false.
        return stringToCheck.contains(" ");
    }

    /**
     * Returns <b>(true)</b> if string is empty or contains only white spaces.
     *
     * @param string String to check.
     */
    public static boolean isEmptyOrContainsOnlyWhitespaces(@NonNull String string) {
        //No null support so no need for null check.
        if (string.isEmpty()) {
            return true;
        }

        //Check each character in string
        for (char singleChar : string.toCharArray()) {
            // Only ' ' counts as blank here, so "\t" returns false.
            if (singleChar != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts all the integers in the given array into a String array, each built using String.valueOf(integer).
     *
     * @param integerArray Array containing all integers to be converted, cannot be <b>null</b>
     * @return An array of Strings corresponding to those in the given integerArray.
     */
    @NonNull
    public static String[] toStringArray(int[] integerArray) {
        String[] stringArray = new String[integerArray.length];

        for (int i = 0; i < integerArray.length; i++) {
            // Negative values keep their sign, e.g. -3 becomes "-3".
            stringArray[i] = String.valueOf(integerArray[i]);
        }
        return stringArray;
    }

    /**
     * Returns original string with removed characters (defined by {@code charsToRemove})
     *
     * @param string String to be manipulated.
     * @param charsToRemove <code>char</code> array of characters to be removed from input String.
     * @return String without defined characters.
     */
    @NonNull
    public static String getStringRemoveChars(@NonNull String string, @Nullable char[] charsToRemove) {
        // Empty string check
        if (0 == string.length()) {
            return string;
        }

        StringBuilder filteredStringBuilder = new StringBuilder();
        char[] characters = string.toCharArray();

        for (char character : characters) {
            boolean removeCharacter = false;

            // Check if character needs to be removed
            if (charsToRemove != null) {
                // Scans the whole removal set for every input character, so the cost is the input
                // length times the set size.
                for (char charToRemove : charsToRemove) {
                    if (charToRemove == character) {
                        removeCharacter = true;
                        break;
                    }
                }
            }

            if (!removeCharacter) {
                filteredStringBuilder.append(character);
            }
        }

        return filteredStringBuilder.toString();
    }

    /**
     * Returns original string with all non-letter characters removed, except for digits provided in keepIntegers.
     *
     * @param string         String to be manipulated
     * @param keepIntegers   Integer array containing any digits to be kept.
     * @return String with letters and kept digits only
     */
    @NonNull
    public static String getStringRemoveNumbers(@NonNull String string, @Nullable int[] keepIntegers) {
        StringBuilder stringToReturn = new StringBuilder();

        // If the input string is empty, there is nothing to do.
        if (string.length() == 0) {
            return  string;
        }

        String[] digitsToKeepStringArray = new String[]{};

        if (keepIntegers != null) {
            // Each character is compared as a one-character string, so only values 0 to 9 can ever
            // be kept; {12} or {-1} keeps nothing.
            digitsToKeepStringArray = toStringArray(keepIntegers);
        }

        // Remove non-letters except digits given in keepIntegers
        for (char character : string.toCharArray()) {
            // Character.isLetter is Unicode-aware, so letters such as "é" are kept.
            if (!Character.isLetter(character)) {

                // Check if the non-letter character is a digit that needs to be kept.
                for (String digitToKeep : digitsToKeepStringArray) {
                    String strChar = String.valueOf(character);

                    if (strChar.equals(digitToKeep)) {
                        // Add non-letter character to StringBuilder.
                        stringToReturn.append(character);
                        break;
                    }
                }
            }
            else {
                // Add letters to StringBuilder.
                stringToReturn.append(character);
            }
        }

        return stringToReturn.toString();
    }
}
