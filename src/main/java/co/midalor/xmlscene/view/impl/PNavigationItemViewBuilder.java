package co.midalor.xmlscene.view.impl;

/**
 * A navigation bar ("navigationitem"): a PCustomLayout holding its title and bar buttons.
 */
public class PNavigationItemViewBuilder extends PRelativeLayoutBuilder {
}
