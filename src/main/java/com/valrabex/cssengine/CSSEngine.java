/*
 * Holds named style qualifiers and applies the styles built from them to Android view trees.
 * Qualifiers are loaded through a process-wide assets context or added directly, and they are
 * merged by identifier. CSSUtil looks them up while building each view's style. applyToHierarchy
 * walks a view tree and applies each view's style in turn.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.view.CSSLayout;

import java.util.Collection;
import java.util.HashMap;

public class CSSEngine {

    /**
     * Static and final, so every engine shares one wrapper. setAssetsContext changes what it
     * delegates to, while assetsContext() keeps returning the same object.
     */
    private static final CSSAssetsContextDefaultWrapper assetsContextWrapper = new CSSAssetsContextDefaultWrapper();

    public static CSSAssetsContext assetsContext() {
        return assetsContextWrapper;
    }

    public static void setAssetsContext(CSSAssetsContext assetsContext) {
        assetsContextWrapper.setAssetsContext(assetsContext);
    }

    /**
     * Qualifiers read for the uri go through addQualifiers, so loading the same uri twice merges
     * rather than duplicates.
     */
    public void loadFromAssetsContext(Context context, String uri) {
        Collection<Qualifier> qualifiers = assetsContextWrapper.getCss(context, uri);
        addQualifiers(qualifiers);
    }

    public static enum ScaleMode {
        DIPS, FIXED
    }

    ;

    /**
     * Has no initializer, so it stays null until assigned.
     */
    public static ScaleMode scaleMode;
    public static int fixedScaleHeight = 320;
    public static float textScaleHeight = 0.64f;

    /**
     * One entry per identifier; later qualifiers with that identifier are merged into the stored
     * one.
     */
    private HashMap<CSSQualifierIdentifier, Qualifier> qualifiers = new HashMap<>();

    public CSSEngine() {
    }

    public void addQualifiers(Collection<Qualifier> newQualifiers) {
        // A null or empty collection leaves the map unchanged.
        if (newQualifiers == null || newQualifiers.size() == 0)
            return;

        for (Qualifier qualifier : newQualifiers) {
            addQualifier(qualifier);
        }
    }

    public void addQualifier(Qualifier newQualifier) {
        if (newQualifier == null) {
            return;
        }

        // find the qualifier if it exists and if it doesn't, create it
        Qualifier existing = qualifiers.get(newQualifier.identifier);
        // A copy of the first qualifier with a given identifier is stored, so the caller's one is
        // never changed. Later ones with the same identifier are merged into that copy through
        // inherit rather than replacing it.
        if (existing == null) {
            Qualifier qualifier = new Qualifier(newQualifier);
            qualifiers.put(qualifier.identifier, qualifier);
        } else {
            existing.inherit(newQualifier);
        }
    }

    public void applyToHierarchy(View hierarchyRootView) {
        if (hierarchyRootView == null) {
            return;
        }

        // A CSSLayout is given this engine before its own style is applied.
        if (hierarchyRootView instanceof CSSLayout) {
            ((CSSLayout) hierarchyRootView).setEngine(this);
        }

        // Pre-order walk: the parent is styled before its children, and each child is handled
        // recursively by the same rules.
        applyToView(hierarchyRootView);

        if (hierarchyRootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) hierarchyRootView).getChildCount(); i++) {
                View child = ((ViewGroup) hierarchyRootView).getChildAt(i);
                applyToHierarchy(child);
            }
        }
    }

    public void applyToView(View view) {
        if (view == null) {
            return;
        }

        // The style may be one cached on the view's layout params or on the view itself, so
        // repeated application reuses it.
        CSSStyle style = CSSUtil.getStyleForView(this, view);
        style.apply(view);
    }

    public Qualifier getQualifier(CSSQualifierIdentifier id) {
        return qualifiers.get(id);
    }

}
