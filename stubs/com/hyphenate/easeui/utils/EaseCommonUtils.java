// Replacement for EaseUI's EaseCommonUtils (not served here), written from this app's calls.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Contact helpers.
 */
public class EaseCommonUtils {

    /**
     * Sets the letter a contact is listed under: the upper-cased first letter of its name when
     * that is a Latin letter, otherwise "#" (digits, symbols, and here also Chinese names, for
     * which there is no pinyin table).
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getUsername();
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }
}
