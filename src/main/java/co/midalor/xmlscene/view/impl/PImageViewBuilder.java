package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image ("imageview"): an ImageView whose image fills its frame.
 */
public class PImageViewBuilder extends AbsPConcreteViewBuilder<ImageView> {
    @Override
    protected ImageView createNewView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
