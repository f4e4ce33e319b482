package co.midalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.ui.assets.RaveCssProvider;
import co.midalor.sdk.ui.assets.RaveXmlSceneProvider;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.style.Qualifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * The SDK's skin: scene files, stylesheets, images and fonts are read from the downloaded skin
 * (&lt;skin directory&gt;/resources/) and else from the app's assets under resources/default/.
 * A text key names an Android string resource of the app; a key with no such resource, or a number
 * (a score, a price), is its own text.
 */
public class RaveAssetsContext implements IAssetsContext, CSSAssetsContext {
    private static final String TAG = "RaveAssetsContext";

    private static final String DEFAULT_RESOURCES = "resources/default/";

    private static RaveAssetsContext instance;

    private final RaveXmlSceneProvider xmlSceneProvider = new RaveXmlSceneProvider(this);
    private final RaveCssProvider cssProvider = new RaveCssProvider(this);

    public static synchronized RaveAssetsContext getInstance() {
        if (instance == null) {
            instance = new RaveAssetsContext();
        }
        return instance;
    }

    public String getString(Context context, CharSequence key) {
        return key == null ? null : getString(context, key.toString());
    }

    @Override
    public String getString(Context context, String key) {
        if (key == null) {
            return null;
        }
        // getIdentifier answers a number as the resource id it spells, so a number is no key.
        if (context != null && !key.matches("[-+]?\\d+")) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return key;
    }

    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String fileName) {
        return xmlSceneProvider.getXmlScene(context, fileName);
    }

    @Override
    public Collection<Qualifier> getCss(Context context, String uri) {
        return cssProvider.getCss(context, uri);
    }

    @Override
    public Bitmap getImage(Context context, String path) {
        InputStream in = getFile(context, path);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            close(in);
        }
    }

    @Override
    public Typeface getFont(Context context, String fontName, int typefaceStyle) {
        try {
            File skinFont = new File(Constants.getSkinDefaultDirectoryPath(context), "resources/Fonts/" + fontName + ".ttf");
            Typeface base = skinFont.isFile()
                    ? Typeface.createFromFile(skinFont)
                    : Typeface.createFromAsset(context.getAssets(), DEFAULT_RESOURCES + "Fonts/" + fontName + ".ttf");
            return Typeface.create(base, typefaceStyle);
        } catch (RuntimeException e) {
            RaveLog.d(TAG, "No font " + fontName);
            return null;
        }
    }

    /**
     * Forgets the parsed scene files and stylesheets, so that changed skin files are read again.
     */
    public void resetCachedResources() {
        xmlSceneProvider.reset();
        cssProvider.reset();
    }

    /**
     * @return the file of the skin, or null when neither the skin nor the assets have it
     */
    public InputStream getFile(Context context, String fileName) {
        File skinFile = new File(Constants.getSkinDefaultDirectoryPath(context), "resources/" + fileName);
        try {
            if (skinFile.isFile()) {
                return new FileInputStream(skinFile);
            }
            return context.getAssets().open(DEFAULT_RESOURCES + fileName);
        } catch (IOException e) {
            RaveLog.d(TAG, "No file " + fileName);
            return null;
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            RaveLog.d(TAG, "Could not close a file", e);
        }
    }
}
