package com.valrabex.cssengine.style;

import com.valrabex.cssengine.ICSSAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One rule: a selector and its declarations, kept per state in the order they were written.
 */
public class Qualifier {
    public final CSSQualifierIdentifier identifier;

    public final Map<String, List<ICSSAttribute>> stateAttributes = new LinkedHashMap<>();

    public Qualifier(CSSQualifierIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Copies the identifier and clones every attribute, so the copy can inherit without touching
     * the source.
     */
    public Qualifier(Qualifier source) {
        this(new CSSQualifierIdentifier(source.identifier));
        inherit(source);
    }

    public void addAttribute(String state, ICSSAttribute attribute) {
        List<ICSSAttribute> attributes = stateAttributes.get(state);
        if (attributes == null) {
            attributes = new ArrayList<>();
            stateAttributes.put(state, attributes);
        }
        attributes.add(attribute);
    }

    /**
     * Appends clones of the other rule's attributes after this rule's own, so they win where both
     * set the same property.
     */
    public void inherit(Qualifier other) {
        for (Map.Entry<String, List<ICSSAttribute>> entry : other.stateAttributes.entrySet()) {
            for (ICSSAttribute attribute : entry.getValue()) {
                addAttribute(entry.getKey(), attribute.clone());
            }
        }
    }
}
