package co.midalor.xmlscene.view.impl;

/**
 * A row of a table view ("tableviewcell"): a PCustomLayout.
 */
public class PTableViewCellBuilder extends PRelativeLayoutBuilder {
}
