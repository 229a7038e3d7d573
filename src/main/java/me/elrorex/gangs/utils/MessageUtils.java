/*
 * Builds prefixed messages from the language file and strips colour codes.
 */
package me.elrorex.gangs.utils;

import java.util.Collection;

import me.phoenixra.atum.core.tuples.PairRecord;
import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;

public class MessageUtils {
    /**
     * Replaces the placeholders in the entry at path, prepends "plugin-prefix", then formats the
     * whole string.
     */
    public static String getFormatString(String path, Collection<PairRecord<String, String>> variables) {
        return StringUtils.format(Gang.getPlugin().getLangYml().getString("plugin-prefix") + StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString(path), variables));
    }
    /**
     * Drops each '§' or '&' with the next character, so "&aHi" becomes "Hi" and "a&&b" becomes
     * "ab".
     */
    public static String deleteSpecialCharacters(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char currentChar = input.charAt(i);
            if (currentChar != '§' && currentChar != '&') {
                result.append(currentChar);
            } else {
                i++;
            }
        }
        return result.toString();
    }
}
