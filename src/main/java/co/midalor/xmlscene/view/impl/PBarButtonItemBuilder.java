package co.midalor.xmlscene.view.impl;

/**
 * A button of a navigation bar ("barbuttonitem"): a Button like "button".
 */
public class PBarButtonItemBuilder extends PButtonBuilder {
}
