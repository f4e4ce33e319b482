package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Where a scene gets its files: scene XML, images, fonts and localized strings.
 */
public interface IAssetsContext {
    XMLSceneViewBuilder getXmlScene(Context context, String fileName);

    Bitmap getImage(Context context, String path);

    Typeface getFont(Context context, String fontName, int typefaceStyle);

    String getString(Context context, String key);
}
