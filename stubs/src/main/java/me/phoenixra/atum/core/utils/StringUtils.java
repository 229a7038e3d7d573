// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.utils;

import java.util.Collection;

import me.phoenixra.atum.core.tuples.PairRecord;

public final class StringUtils {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    private StringUtils() {
    }

    /** Turns '&amp;' colour and format codes into '§' codes. */
    public static String format(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
            }
        }
        return new String(chars);
    }

    /** Replaces each pair's first text by its second. */
    public static String replaceFast(String text, Collection<PairRecord<String, String>> replacements) {
        if (text == null) {
            return null;
        }
        for (PairRecord<String, String> pair : replacements) {
            text = text.replace(pair.first(), String.valueOf(pair.second()));
        }
        return text;
    }
}
