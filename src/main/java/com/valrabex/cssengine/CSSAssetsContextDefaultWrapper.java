/*
 * Lets the engine keep one fixed assets context while the real one is set or replaced later. Each
 * lookup forwards to whichever delegate is current when it runs.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrabex.cssengine.style.Qualifier;

import java.util.Collection;

/**
 * Delegates to the assets context set last; with none set, it finds nothing and returns null.
 */
public class CSSAssetsContextDefaultWrapper implements CSSAssetsContext {

    /**
     * Volatile, so a delegate set on one thread is seen by lookups on other threads.
     */
    private volatile CSSAssetsContext assetsContext;

    public void setAssetsContext(CSSAssetsContext assetsContext) {
        this.assetsContext = assetsContext;
    }

    @Override
    public Bitmap getImage(Context context, String path) {
        // Read once into a local, so the null check and the call use the same delegate even if it
        // is replaced in between.
        CSSAssetsContext delegate = assetsContext;
        return delegate == null ? null : delegate.getImage(context, path);
    }

    @Override
    public Collection<Qualifier> getCss(Context context, String uri) {
        CSSAssetsContext delegate = assetsContext;
        return delegate == null ? null : delegate.getCss(context, uri);
    }
}
