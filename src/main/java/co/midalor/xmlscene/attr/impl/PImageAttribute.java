/*
 * Loads an image through the builder's assets context and installs it on a built view: as the
 * image of an ImageView, as the left compound drawable of a TextView, or as the indeterminate
 * drawable of a ProgressBar. apply(Context, XMLSceneViewBuilder) must run before
 * apply(BuildingResult), because it stores the assets context the second call needs; setupValue
 * supplies the path. For image and text views the new drawable is merged into a StateListDrawable
 * under getState(). For progress bars, numbered sibling files are probed and played as a looping
 * frame animation.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.Files;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class PImageAttribute implements IXMLSceneAttribute {
    private static final String extensionSeparator = ".";
    private static final String ninePatchExtension = ".9";
    private static final String animationDrawableNumberSeparator = "_";
    private IAssetsContext assetsContext;
    private String imageUri;
    /**
     * The wildcard matches every view state; subclasses choose another state by overriding
     * getState().
     */
    private int[] state = StateSet.WILD_CARD;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        assetsContext = viewBuilder.getAssetsContext();
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        imageUri = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Skipped unless the assets context was already stored and setupValue gave a non-empty
        // path.
        if (buildingResult != null && buildingResult.view != null && assetsContext != null && !TextUtils.isEmpty(imageUri)) {
            View view = buildingResult.view;
            setImage(view, assetsContext.getImage(view.getContext(), imageUri));
        }
    }

    private void setImage(View view, Bitmap bitmap) {
        BitmapDrawable drawable = null;
        // A missing bitmap leaves the drawable null, and the view branches below still run with
        // it.
        if (bitmap != null) {
            drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
        }
        if (view instanceof ImageView) {
            setupView((ImageView) view, drawable);
        } else if (view instanceof TextView) {
            setupView((TextView) view, drawable);
        } else if (view instanceof ProgressBar) {
            setupView((ProgressBar) view, drawable);
        }
    }

    private void setupView(ProgressBar progressBar, BitmapDrawable drawable) {
        // Splits the path into directory, bare name and extension so frame names can be built
        // around a number; for "img/spin.9.png", with helpers that strip and return the last
        // extension, this gives "img", "spin" and ".9.png".
        String fileName = new File(imageUri).getName();
        int i = imageUri.lastIndexOf(File.separator);
        String filePath = (i < 0) ? "" : imageUri.substring(0,i);
        String nameOnly = Files.getNameWithoutExtension(fileName);

        String fileExtension = "";

        if (!nameOnly.equals("")) {
            fileExtension = Files.getFileExtension(fileName);
            if (!TextUtils.isEmpty(fileExtension)) {
                fileExtension = extensionSeparator + fileExtension;
            }
        }

        // A ".9" marker moves from the name into the extension so the number goes before it:
        // "spin_1.9.png", not "spin.9_1.png".
        if (nameOnly.endsWith(ninePatchExtension)) {
            fileExtension = ninePatchExtension + fileExtension;
            nameOnly = Files.getNameWithoutExtension(nameOnly);
        }

        ArrayList<BitmapDrawable> drawables = new ArrayList<BitmapDrawable>();
        if (assetsContext != null) {
            int counter = 1;
            Bitmap currentBitmap;
            // Probes "name_1", "name_2" and so on, stopping at the first number with no bitmap; a
            // gap ends the sequence even if later numbers exist.
            while ((currentBitmap = assetsContext.getImage(progressBar.getContext(), createAnimationDrawableFilePath(filePath, nameOnly, fileExtension, counter++))) != null) {
                drawables.add(new BitmapDrawable(currentBitmap));
            }
        }
        // Two seconds per cycle unless a PProgressBar supplies its own duration.
        float animationDuration = 2000;
        if (progressBar instanceof PProgressBar) {
            animationDuration = ((PProgressBar) progressBar).getAnimationDuration();
        }
        if (drawables.size() > 0) {
            AnimationDrawable animationDrawable = new AnimationDrawable();
            // The cycle is shared evenly and truncated: 2000 ms over 3 frames gives 666 ms each.
            int frameDuration = Float.valueOf(animationDuration / drawables.size()).intValue();
            for (Drawable animationCycleDrawable : drawables) {
                animationDrawable.addFrame(animationCycleDrawable, frameDuration);
            }
            animationDrawable.setOneShot(false);
            progressBar.setIndeterminateDrawable(animationDrawable);
        } else {
            // With no numbered frames the single image is used, which may be null.
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

    /**
     * Builds "dir/name_N" plus the extension; an empty directory adds no separator, so ("",
     * "spin", ".png", 2) gives "spin_2.png".
     */
    private static String createAnimationDrawableFilePath(String filePath, String nameOnly, String fileExtension, int cycleNumber) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(filePath)) {
            result.append(filePath).append(File.separator);
        }
        result.append(nameOnly)
                .append(animationDrawableNumberSeparator)
                .append(Integer.toString(cycleNumber));
        if (!TextUtils.isEmpty(fileExtension)) {
            result.append(fileExtension);
        }
        return result.toString();
    }

    private void setupView(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(getDrawableState(imageView.getDrawable(), drawable));
    }

    private void setupView(TextView textView, Drawable drawable) {
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[0] = getDrawableState(drawables[0], drawable);
        if (drawables[0] != null) {
            // setCompoundDrawables draws with the bounds already on the drawable, so they are
            // sized here; otherwise they would stay empty.
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
        }
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * A StateListDrawable uses the first entry whose state matches. An existing list gets the new
     * image appended, so its earlier entries win. Otherwise the new image goes first with the old
     * drawable as wildcard fallback, which the default wildcard state never reaches.
     */
    private Drawable getDrawableState(Drawable currentDrawable, Drawable newDrawable) {
        StateListDrawable result;
        if (currentDrawable instanceof StateListDrawable) {
            result = (StateListDrawable) currentDrawable;
            result.addState(getState(), newDrawable);
        } else {
            result = new StateListDrawable();
            result.addState(getState(), newDrawable);
            result.addState(StateSet.WILD_CARD, currentDrawable);
        }
        return result;
    }

    protected int[] getState() {
        return state;
    }
}
