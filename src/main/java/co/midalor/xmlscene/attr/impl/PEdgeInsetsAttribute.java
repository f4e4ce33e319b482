package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Rect;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.PBorderViewBuilder;

/**
 * The unstretched edges of a border image, "{top, left, bottom, right}" in image pixels: read as
 * padding is, but handed to the border view instead of applied as padding.
 */
public class PEdgeInsetsAttribute extends PPaddingAttribute {

    /** A builder whose view's border image keeps these edges. */
    public interface IEdgeInsetsProvider {
        Rect getEdgeInsets();
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        if (currentBuilder instanceof PBorderViewBuilder) {
            ((PBorderViewBuilder) currentBuilder).setEdgeInsets(new Rect(Math.round(paddingLeft), Math.round(paddingTop),
                    Math.round(paddingRight), Math.round(paddingBottom)));
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
    }
}
