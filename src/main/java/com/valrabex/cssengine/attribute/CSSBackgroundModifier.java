package com.valrabex.cssengine.attribute;

/**
 * An attribute that changes the background of its state rather than the view itself.
 */
public interface CSSBackgroundModifier {

    void setupToBackground(CSSBackground background);
}
