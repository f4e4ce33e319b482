package com.valrabex.cssengine;

import android.text.TextUtils;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundModifier;
import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSSelector;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The selector names of one view, e.g. "#title .big", and the engine's rules they match.
 */
public class CSSViewStyle {

    private final CSSEngine engine;
    private final List<CSSQualifierIdentifier> identifiers = new ArrayList<>();
    private final List<Qualifier> qualifiers = new ArrayList<>();

    public CSSViewStyle(CSSEngine engine) {
        this.engine = engine;
    }

    /**
     * "#name" is an id, ".name" a class and a bare name a type selector. Empty names are skipped.
     * Type names are kept first, then class and then id names, each group in the order of the
     * names, so the more specific rule is added last and wins.
     */
    public void addQualifier(String selectorName) {
        if (TextUtils.isEmpty(selectorName)) {
            return;
        }
        CSSSelector selector = CSSSelector.getQualifierType(selectorName);
        int index = identifiers.size();
        while (index > 0 && identifiers.get(index - 1).selector.ordinal() > selector.ordinal()) {
            index--;
        }
        identifiers.add(index, new CSSQualifierIdentifier(selector.separateName(selectorName), selector));
    }

    /**
     * Looks the names up in the engine again, so rules loaded since are found.
     */
    public void update() {
        qualifiers.clear();
        if (engine == null) {
            return;
        }
        for (CSSQualifierIdentifier identifier : identifiers) {
            Qualifier qualifier = engine.getQualifier(identifier);
            if (qualifier != null) {
                qualifiers.add(qualifier);
            }
        }
    }

    /**
     * Adds the matched rules' attributes state by state, then hands each state's background
     * modifiers (position, size, repeat) to that state's background.
     */
    public void fillStyle(CSSStyle style) {
        for (Qualifier qualifier : qualifiers) {
            for (Map.Entry<String, List<ICSSAttribute>> entry : qualifier.stateAttributes.entrySet()) {
                for (ICSSAttribute attribute : entry.getValue()) {
                    style.addAttribute(entry.getKey(), attribute);
                }
            }
        }
        for (Set<ICSSAttribute> attributes : style.stateAttributes.values()) {
            CSSBackground background = null;
            for (ICSSAttribute attribute : attributes) {
                if (attribute instanceof CSSBackground) {
                    background = (CSSBackground) attribute;
                }
            }
            if (background == null) {
                continue;
            }
            for (ICSSAttribute attribute : attributes) {
                if (attribute instanceof CSSBackgroundModifier) {
                    ((CSSBackgroundModifier) attribute).setupToBackground(background);
                }
            }
        }
    }
}
