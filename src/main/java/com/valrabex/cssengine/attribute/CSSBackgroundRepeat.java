/*
 * Reads a tile mode from its CSS name and passes it to a background through setupToBackground. It
 * changes nothing on a style, layout or measure by itself.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Locale;

/**
 * "background-repeat: repeat | repeat-x | repeat-y | no-repeat | fill", handed to the background
 * of its state.
 */
public class CSSBackgroundRepeat implements ICSSAttribute, CSSBackgroundModifier {

    /**
     * Each constant is tied to the exact lowercase text setupValue compares against.
     */
    public enum TileMode {
        Repeat("repeat"),
        RepeatX("repeat-x"),
        RepeatY("repeat-y"),
        NoRepeat("no-repeat"),
        Fill("fill");

        private final String cssName;

        TileMode(String cssName) {
            this.cssName = cssName;
        }
    }

    /**
     * Starts at the background's own default tile mode until setupValue picks another.
     */
    private TileMode mode = CSSBackground.TILE_MODE_DEFAULT_VALUE;

    @Override
    public void setupValue(String value) {
        // Trimmed and lowercased, so " No-Repeat " selects NoRepeat.
        String name = value.trim().toLowerCase(Locale.US);
        for (TileMode tileMode : TileMode.values()) {
            if (tileMode.cssName.equals(name)) {
                mode = tileMode;
                return;
            }
        }
        // CSSParser catches this exception and skips the declaration with a warning.
        throw new IllegalArgumentException("Unknown background-repeat: " + value);
    }

    @Override
    public void setupToBackground(CSSBackground background) {
        // A null background is ignored.
        if (background == null) return;
        background.repeat(mode);
    }

    @Override
    public void override(ICSSAttribute other) {
        // Only another repeat attribute takes the mode, and any other type is left unchanged.
        if (other instanceof CSSBackgroundRepeat) {
            ((CSSBackgroundRepeat) other).mode = mode;
        }
    }

    @Override
    public CSSBackgroundRepeat clone() {
        CSSBackgroundRepeat repeat = new CSSBackgroundRepeat();
        repeat.mode = mode;
        return repeat;
    }

    @Override
    public void applyTo(CSSStyle css, View v) {
    }

    @Override
    public void adjustLayout(View v, CSSStyle css) {
    }

    @Override
    public void adjustMeasure(View v, CSSMeasureParams params) {
    }
}
