package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrabex.cssengine.style.Qualifier;

import java.util.Collection;

/**
 * Where the engine gets its stylesheets and background images from; the host application
 * hands one in through CSSEngine.setAssetsContext.
 */
public interface CSSAssetsContext {

    Bitmap getImage(Context context, String path);

    Collection<Qualifier> getCss(Context context, String uri);
}
