package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PBorderViewBuilder;

/**
 * The unstretched edges of a border image, "{top, left, bottom, right}" in image pixels.
 */
public class PEdgeInsetsAttribute implements IXMLSceneAttribute {

    /** A builder whose view's border image keeps these edges. */
    public interface IEdgeInsetsProvider {
        Rect getEdgeInsets();
    }

    private Rect edgeInsets;

    @Override
    public void setupValue(String value) {
        String insets = AttrUtil.removeBraces(value);
        if (insets == null) {
            return;
        }
        int[] edges = new int[4];
        String[] parts = insets.split(",");
        for (int i = 0; i < parts.length && i < edges.length; i++) {
            try {
                edges[i] = Math.round(Float.parseFloat(parts[i].trim()));
            } catch (NumberFormatException ignored) {
                // A bad edge stays 0.
            }
        }
        edgeInsets = new Rect(edges[1], edges[0], edges[3], edges[2]);
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        if (currentBuilder instanceof PBorderViewBuilder) {
            ((PBorderViewBuilder) currentBuilder).setEdgeInsets(edgeInsets);
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }
}
