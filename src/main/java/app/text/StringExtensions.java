package app.text;

import java.util.Locale;

/**
 * String tests used by the voice coach.
 */
public final class StringExtensions {
    private StringExtensions() {
    }

    /**
     * True when text holds other. Bit 2 of defaults marks ignoreCase as not given, so it counts as
     * false.
     */
    public static boolean contains(String text, String other, boolean ignoreCase, int defaults) {
        if ((defaults & 2) != 0) {
            ignoreCase = false;
        }
        if (ignoreCase) {
            return text.toLowerCase(Locale.ROOT).contains(other.toLowerCase(Locale.ROOT));
        }
        return text.contains(other);
    }
}
