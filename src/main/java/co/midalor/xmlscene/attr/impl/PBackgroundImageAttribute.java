/*
 * Keeps the asset path when parsed. In the asset phase it loads the bitmap from the node's assets
 * context. Once the view exists, it wraps that bitmap in a BitmapDrawable and sets it as the
 * view's background. The image field carries the bitmap from one apply call to the other, so
 * apply(Context, node) must run first for anything to show.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * An image, by asset path, stretched over the view's background.
 */
public class PBackgroundImageAttribute implements IXMLSceneAttribute {
    private String imagePath;
    /**
     * Stays null until loaded. It also stays null when the node has no assets context or the
     * context returns no image, and then the view's background is left alone.
     */
    private Bitmap image;

    @Override
    public void setupValue(String value) {
        imagePath = value;
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        IAssetsContext assetsContext = viewBuilder.getAssetsContext();
        if (assetsContext != null) {
            image = assetsContext.getImage(context, imagePath);
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        if (buildingResult != null && buildingResult.view != null && image != null) {
            View view = buildingResult.view;
            // The drawable is built with the view's resources, so the bitmap is scaled for the
            // display density.
            AttrUtil.setViewBackground(view, new BitmapDrawable(view.getResources(), image));
        }
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
    }
}
