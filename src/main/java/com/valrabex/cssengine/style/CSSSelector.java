/*
 * Selector kinds told apart by their first character: '.' for CLASS, '#' for ID, and TYPE, which
 * has no marker, as the fallback.
 */
package com.valrabex.cssengine.style;

import android.text.TextUtils;

public enum CSSSelector {
    TYPE(null),
    CLASS('.'),
    ID('#');

    private final Character startCharacter;

    private CSSSelector(Character startChar) {

        this.startCharacter = startChar;
    }

    /**
     * TYPE's null marker never equals a character, so a null or empty string, or one like "div",
     * gives TYPE.
     */
    public static final CSSSelector getQualifierType(String selector) {
        CSSSelector result = TYPE;
        if (TextUtils.isEmpty(selector)) {
            return result;
        }
        Character firstCharacter = selector.charAt(0);
        CSSSelector[] types = CSSSelector.values();
        for (CSSSelector type : types) {
            if (firstCharacter.equals(type.startCharacter)) {
                result = type;
                break;
            }
        }
        return result;

    }

    /**
     * Drops the marker only when the name starts with it, so CLASS turns ".title" into "title".
     */
    public String separateName(String name) {
        String result = name;
        if (this.startCharacter != null && !TextUtils.isEmpty(result) && this.startCharacter.equals(result.charAt(0))) {
            result = name.substring(1);
        }
        return result;
    }
}
