package co.midalor.xmlscene.view.impl;

import android.graphics.Rect;

import co.midalor.xmlscene.attr.impl.PEdgeInsetsAttribute;

/**
 * A view framed by a stretched border image ("border-view"); its edgeInsets keep the image's
 * corners from stretching.
 */
public class PBorderViewBuilder extends PRelativeLayoutBuilder implements PEdgeInsetsAttribute.IEdgeInsetsProvider {
    private Rect edgeInsets;

    @Override
    public Rect getEdgeInsets() {
        return edgeInsets;
    }

    public void setEdgeInsets(Rect edgeInsets) {
        this.edgeInsets = edgeInsets;
    }
}
