/*
 * Turns stylesheet text into rules in three stages. parseStream removes comments and cuts the text
 * into selector and block pairs. parseDeclarations uses the PROPERTIES table to make one attribute
 * per readable declaration in a block. addRules gives each selector its own copies of those
 * attributes, filed under the selector's state. All rules are collected in one ordered map keyed
 * by identifier, and that map becomes the result.
 */
package com.valrabex.cssengine;

import android.util.Log;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundPosition;
import com.valrabex.cssengine.attribute.CSSBackgroundRepeat;
import com.valrabex.cssengine.attribute.CSSBackgroundSize;
import com.valrabex.cssengine.attribute.CSSBottom;
import com.valrabex.cssengine.attribute.CSSFontSize;
import com.valrabex.cssengine.attribute.CSSLeft;
import com.valrabex.cssengine.attribute.CSSMarginAttribute;
import com.valrabex.cssengine.attribute.CSSMarginAttribute.MarginType;
import com.valrabex.cssengine.attribute.CSSPaddingAttribute;
import com.valrabex.cssengine.attribute.CSSPaddingAttribute.PaddingType;
import com.valrabex.cssengine.attribute.CSSPosition;
import com.valrabex.cssengine.attribute.CSSRight;
import com.valrabex.cssengine.attribute.CSSTop;
import com.valrabex.cssengine.attribute.CSSWidth;
import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSSelector;
import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.style.States;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a stylesheet such as
 * <pre>
 * #ok-button, .button { background: #3366CC; font-size: 14px; }
 * #ok-button:active { background: url(../img/pressed.png); }
 * </pre>
 * into one rule per selector. A selector is a type name, ".class" or "#id", optionally with
 * ":active"; C-style comments are dropped. A selector of another kind, an unknown property and
 * a value its attribute cannot read are skipped with a warning. A stylesheet whose blocks or
 * comments do not close throws ParseException.
 */
public final class CSSParser {
    private static final String TAG = "CSSParser";

    /**
     * Group 1 is the name with its optional "#" or "." prefix, and group 2 is the pseudo-class.
     * "#ok-button:active" gives "#ok-button" and "active", while "button" leaves group 2 null. A
     * selector with spaces or other combinators does not match as a whole.
     */
    private static final Pattern SELECTOR = Pattern.compile("([#.]?[A-Za-z0-9_-]+)(?::([A-Za-z-]+))?");
    private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);

    private interface AttributeFactory {
        ICSSAttribute create();
    }

    /**
     * Maps each lowercase property name to a factory. Several names can share one attribute class,
     * as the three background names do.
     */
    private static final Map<String, AttributeFactory> PROPERTIES = new HashMap<>();

    static {
        PROPERTIES.put("background", CSSBackground::new);
        PROPERTIES.put("background-color", CSSBackground::new);
        PROPERTIES.put("background-image", CSSBackground::new);
        PROPERTIES.put("background-position", CSSBackgroundPosition::new);
        PROPERTIES.put("background-size", CSSBackgroundSize::new);
        PROPERTIES.put("background-repeat", CSSBackgroundRepeat::new);
        PROPERTIES.put("position", CSSPosition::new);
        PROPERTIES.put("top", CSSTop::new);
        PROPERTIES.put("left", CSSLeft::new);
        PROPERTIES.put("right", CSSRight::new);
        PROPERTIES.put("bottom", CSSBottom::new);
        PROPERTIES.put("width", CSSWidth::new);
        PROPERTIES.put("font-size", CSSFontSize::new);
        // The margin and padding names build the same class with a different side, so "margin-top"
        // becomes a CSSMarginAttribute for the top side only.
        PROPERTIES.put("margin", () -> new CSSMarginAttribute(MarginType.All));
        PROPERTIES.put("margin-left", () -> new CSSMarginAttribute(MarginType.Left));
        PROPERTIES.put("margin-top", () -> new CSSMarginAttribute(MarginType.Top));
        PROPERTIES.put("margin-right", () -> new CSSMarginAttribute(MarginType.Right));
        PROPERTIES.put("margin-bottom", () -> new CSSMarginAttribute(MarginType.Bottom));
        PROPERTIES.put("padding", () -> new CSSPaddingAttribute(PaddingType.All));
        PROPERTIES.put("padding-left", () -> new CSSPaddingAttribute(PaddingType.Left));
        PROPERTIES.put("padding-top", () -> new CSSPaddingAttribute(PaddingType.Top));
        PROPERTIES.put("padding-right", () -> new CSSPaddingAttribute(PaddingType.Right));
        PROPERTIES.put("padding-bottom", () -> new CSSPaddingAttribute(PaddingType.Bottom));
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private CSSParser() {
    }

    /**
     * Rules in the order their selectors first appear; a selector written twice gives one rule
     * holding both blocks' declarations, the later after the earlier.
     */
    public static Collection<Qualifier> parseStream(InputStream stream) throws IOException, ParseException {
        String css = COMMENT.matcher(read(stream)).replaceAll(" ");
        int comment = css.indexOf("/*");
        if (comment >= 0) {
            throw new ParseException("Unclosed comment", comment);
        }

        // Keyed by identifier in insertion order. This is where a repeated selector finds its
        // existing rule and where the result order comes from.
        Map<CSSQualifierIdentifier, Qualifier> rules = new LinkedHashMap<>();
        int position = 0;
        while (position < css.length()) {
            // Both searches start at the current position, so only the next block is examined. In
            // "a{x:1} b{y:2}" the first pass finds open 1 and close 5, then continues from 6.
            int open = css.indexOf('{', position);
            int close = css.indexOf('}', position);
            // With no block left, only whitespace may remain. A trailing "}" also lands here and
            // is reported as text outside a block.
            if (open < 0) {
                if (css.substring(position).trim().length() > 0) {
                    throw new ParseException("Text outside a block", position);
                }
                break;
            }
            // A close of -1 means no "}" follows the "{", so the error points at the "{".
            // Otherwise a "}" comes before the next "{" and the error points at it.
            if (close < open) {
                throw new ParseException(close < 0 ? "Unclosed block" : "'}' without '{'", close < 0 ? open : close);
            }
            int nested = css.indexOf('{', open + 1);
            if (nested >= 0 && nested < close) {
                throw new ParseException("'{' inside a block", nested);
            }
            // The text before "{" is the selector list, and the text between the braces holds the
            // declarations.
            addRules(rules, css.substring(position, open), parseDeclarations(css.substring(open + 1, close)));
            position = close + 1;
        }
        return new ArrayList<>(rules.values());
    }

    private static String read(InputStream stream) throws IOException {
        // The stream is read to its end as UTF-8. It is not closed here, so the caller still owns
        // it.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads in 4096-char chunks until read returns -1.
        for (int count = reader.read(buffer); count >= 0; count = reader.read(buffer)) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }

    private static List<ICSSAttribute> parseDeclarations(String block) {
        List<ICSSAttribute> attributes = new ArrayList<>();
        // Empty pieces, such as the one after a trailing ";", are skipped without a warning.
        for (String declaration : block.split(";")) {
            if (declaration.trim().length() == 0) {
                continue;
            }
            // Only the first colon splits name from value, so a value containing colons, such as a
            // URL, stays whole.
            int colon = declaration.indexOf(':');
            // Locale.US keeps the lowercasing independent of the device language. A declaration
            // without a colon, or with an unknown name, gets no factory.
            AttributeFactory factory = colon < 0 ? null
                    : PROPERTIES.get(declaration.substring(0, colon).trim().toLowerCase(Locale.US));
            if (factory == null) {
                Log.w(TAG, "Skipped declaration: " + declaration.trim());
                continue;
            }
            // A new instance for each declaration, so no two declarations share attribute state.
            ICSSAttribute attribute = factory.create();
            // A RuntimeException is how setupValue rejects a value, as CSSDimension does for
            // "auto". Only that declaration is dropped.
            try {
                attribute.setupValue(declaration.substring(colon + 1).trim());
            } catch (RuntimeException e) {
                Log.w(TAG, "Skipped value: " + declaration.trim());
                continue;
            }
            attributes.add(attribute);
        }
        return attributes;
    }

    private static void addRules(Map<CSSQualifierIdentifier, Qualifier> rules, String selectors,
                                 List<ICSSAttribute> attributes) {
        for (String selector : selectors.split(",")) {
            Matcher matcher = SELECTOR.matcher(selector.trim());
            // A null state covers both a selector the pattern rejects and a pseudo-class that
            // names no state.
            States state = matcher.matches() ? getState(matcher.group(2)) : null;
            if (state == null) {
                Log.w(TAG, "Skipped selector: " + selector.trim());
                continue;
            }
            CSSSelector type = CSSSelector.getQualifierType(matcher.group(1));
            CSSQualifierIdentifier identifier = new CSSQualifierIdentifier(type.separateName(matcher.group(1)), type);
            Qualifier qualifier = rules.get(identifier);
            if (qualifier == null) {
                qualifier = new Qualifier(identifier);
                rules.put(identifier, qualifier);
            }
            for (ICSSAttribute attribute : attributes) {
                // Each selector stores clones. override writes into other attributes, so sharing
                // one object between "#a" and ".b" would let a change to one rule reach the other.
                qualifier.addAttribute(state.stateName, attribute.clone());
            }
        }
    }

    /**
     * No pseudo-class means Default. The name is matched ignoring case, so ":ACTIVE" finds the
     * same state as ":active".
     */
    private static States getState(String pseudoClass) {
        if (pseudoClass == null) {
            return States.Default;
        }
        for (States state : States.values()) {
            if (state.stateName.equalsIgnoreCase(pseudoClass)) {
                return state;
            }
        }
        return null;
    }
}
