/*
 * setUser searches the built view for its first ImageView and asks the shared image loader to show
 * the user's picture URL in it. Before the widget is built, or with a null user, nothing happens.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midalor.sdk.core.RaveUser;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A user's profile picture: the first image view of the widget's content shows the picture of
 * the user set.
 */
public class UserProfilePictureWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "user-profile-picture-widget";

    public void setUser(RaveUser user) {
        ImageView imageView = findImageView(getBuildingResultResult() == null ? null : getBuildingResultResult().view);
        if (imageView != null && user != null) {
            ImageLoader.getInstance().displayImage(user.getPictureURL(), imageView);
        }
    }

    /**
     * Depth first, in child order: a view that is itself an ImageView wins, so an image nested in
     * an early child comes before a later sibling.
     */
    static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null for a null view, for a leaf that is not an image, or for a group that holds none.
        return null;
    }
}
