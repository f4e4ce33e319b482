package co.midalor.xmlscene.view.impl;

/**
 * The header of a table view ("tableviewheader"): a PCustomLayout shown above the rows.
 */
public class PTableViewHeaderBuilder extends PRelativeLayoutBuilder {
}
