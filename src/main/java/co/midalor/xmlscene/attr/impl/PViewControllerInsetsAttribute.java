package co.midalor.xmlscene.attr.impl;

/**
 * Insets of a scene's content, "{top, left, bottom, right}" in dp, kept as the view's padding.
 */
public class PViewControllerInsetsAttribute extends PPaddingAttribute {
}
