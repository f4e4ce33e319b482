package co.midalor.xmlscene.view.impl;

/**
 * The root element of a scene file ("scene"): a PCustomLayout.
 */
public class PSceneViewBuilder extends PRelativeLayoutBuilder {
}
