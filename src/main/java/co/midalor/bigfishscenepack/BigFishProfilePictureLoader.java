package co.midalor.bigfishscenepack;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows a user's profile picture in an image view: the picture at the URL, or the skin's profile
 * icon when the user has none.
 */
public class BigFishProfilePictureLoader {

    static final String DEFAULT_PICTURE = "Images/profile_icon.png";

    private final Context context;
    private final ImageView imageView;

    /**
     * @throws RaveException when there is no image view to show the picture in
     */
    public BigFishProfilePictureLoader(Context context, ImageView imageView) {
        if (imageView == null) {
            throw new RaveException("No image view for the profile picture");
        }
        this.context = context;
        this.imageView = imageView;
    }

    /** Makes the image view a square of the given size in dp. */
    public void setImageSize(int dp) {
        int px = (int) (dp * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
        } else {
            params.width = px;
            params.height = px;
            imageView.setLayoutParams(params);
        }
    }

    public void loadProfilePicture(String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(RaveAssetsContext.getInstance().getImage(context, DEFAULT_PICTURE));
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage(url, imageView);
    }
}
