/*
 * Holds one view background, either a solid color or an image path, plus tiling, size and
 * position, and turns it into a Drawable for a view. setupValue fills the color or path from a
 * style string. CSSBackgroundPosition and CSSBackgroundSize write position and size through the
 * setters. override copies this instance's set fields onto another instance. applyTo builds a
 * ColorDrawable or CSSBitmapDrawable, applies tiling, size and position, then passes it to
 * CSSUtil.setViewBackground.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.drawable.CSSBitmapDrawable;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackground implements ICSSAttribute {
    /**
     * Tile mode every new instance starts with, so an unset repeat behaves as Repeat.
     */
    public static final CSSBackgroundRepeat.TileMode TILE_MODE_DEFAULT_VALUE = CSSBackgroundRepeat.TileMode.Repeat;

    private CSSDimension width;
    private CSSDimension height;
    private CSSBackgroundRepeat.TileMode tileMode = TILE_MODE_DEFAULT_VALUE;
    /**
     * Integer.MIN_VALUE marks "no color"; clone, override and applyTo test for it before using the
     * color.
     */
    private Integer color = Integer.MIN_VALUE;
    private String path;
    private CSSDimension positionX;
    private CSSDimension positionY;

    @Override
    public CSSBackground clone() {
        // Copies only set fields; width and height references are shared with the copy while both
        // positions are cloned.
        CSSBackground newBackground = new CSSBackground();
        if (width != null) newBackground.width = width;
        if (height != null) newBackground.height = height;
        if (tileMode != null) newBackground.tileMode = tileMode;
        if (color != Integer.MIN_VALUE) newBackground.color = color;
        if (path != null) newBackground.path = path;
        if (positionX != null) newBackground.positionX = positionX.clone();
        if (positionY != null) newBackground.positionY = positionY.clone();
        return newBackground;
    }

    public CSSBackground repeat(CSSBackgroundRepeat.TileMode mode) {
        tileMode = mode;
        return this;
    }

    @Override
    public void applyTo(CSSStyle style, View view) {

        // d stays null when neither a color nor a loadable image is set, and the method then
        // returns without touching the view.
        Drawable d = null;
        if (color != Integer.MIN_VALUE) {
            // In the layout editor the color is set directly and the method ends, skipping
            // drawable, tiling and sizing.
            if (view.isInEditMode()) {
                view.setBackgroundColor(color);
                return;
            } else {
                d = new ColorDrawable(color);
            }
        }

        if (path != null) {
            // In edit mode an image background is not loaded, so nothing is applied.
            if (view.isInEditMode()) {
                return;
            } else {
                // A loaded bitmap replaces any ColorDrawable built above; if it comes back null, d
                // keeps the color drawable or stays null.
                final Bitmap bitmap = CSSEngine.assetsContext().getImage(view.getContext(), path);
                if (bitmap != null) {
                    d = new CSSBitmapDrawable(view.getContext().getResources(), bitmap);
                }
            }
        }

        // Tiling applies only to a BitmapDrawable; a ColorDrawable skips this block.
        if (tileMode != null && d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            switch (tileMode) {
                case Repeat:
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    break;
                case RepeatX:
                    // RepeatX and RepeatY set one axis and leave the other as the drawable had it.
                    bd.setTileModeX(Shader.TileMode.REPEAT);
                    break;
                case RepeatY:
                    bd.setTileModeY(Shader.TileMode.REPEAT);
                    break;
                case NoRepeat:
                    bd.setTileModeXY(null, null);
                    break;
                // Fill leaves the drawable untouched, while the default branch stretches it with
                // Gravity.FILL.
                case Fill:
                    break;
                default:
                    bd.setGravity(Gravity.FILL);
                    break;
            }
        }

        if (d == null) {
            return;
        }
        // Size and position reach only a CSSBitmapDrawable and have no effect on a color
        // background.
        if (d instanceof CSSBitmapDrawable) {
            CSSBitmapDrawable cbd = (CSSBitmapDrawable) d;
            cbd.setSize(width, height);
            cbd.setPosition(positionX, positionY);
        }
        CSSUtil.setViewBackground(view, d);
    }

    @Override
    public void setupValue(String value) {
        // Null or empty values leave color and path unchanged.
        if (TextUtils.isEmpty(value)) return;
        try {
            // Anything Color.parseColor accepts becomes the color and clears the path.
            this.color = Color.parseColor(value);
            this.path = null;
        } catch (IllegalArgumentException e) {
            // A value that fails to parse as a color becomes an image path, e.g.
            // "url(../img/bg.png)" becomes "img/bg.png".
            this.path = value
                    .replace("url(", "")
                    .replace(")", "")
                    .replace("../", "")
            ;
            this.color = Integer.MIN_VALUE;
        }
    }

    @Override
    public void override(ICSSAttribute other) {
        // Other keeps its own value for every field this instance leaves unset; it must be a
        // CSSBackground or the cast throws ClassCastException.
        CSSBackground background = (CSSBackground) other;
        if (this.width != null) background.width = this.width;
        if (this.height != null) background.height = this.height;
        if (this.positionX != null) background.positionX = positionX;
        if (this.positionY != null) background.positionY = positionY;
        if (this.tileMode != null) background.tileMode = this.tileMode;
        if (this.color != Integer.MIN_VALUE) background.color = this.color;
        if (this.path != null) background.path = this.path;
    }

    @Override
    public void adjustLayout(View view, CSSStyle css) {

    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    public CSSBackgroundRepeat.TileMode getTileMode() {
        return tileMode;
    }

    public Integer getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    public CSSDimension getPositionX() {
        return positionX;
    }

    public CSSDimension getPositionY() {
        return positionY;
    }

    public CSSDimension getWidth() {
        return width;
    }

    public CSSDimension getHeight() {
        return height;
    }

    public void setTileMode(CSSBackgroundRepeat.TileMode tileMode) {
        this.tileMode = tileMode;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionX(CSSDimension positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(CSSDimension positionY) {
        this.positionY = positionY;
    }

    public void setWidth(CSSDimension width) {
        this.width = width;
    }

    public void setHeight(CSSDimension height) {
        this.height = height;
    }
}
