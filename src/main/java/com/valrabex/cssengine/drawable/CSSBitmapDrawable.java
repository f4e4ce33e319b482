package com.valrabex.cssengine.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.valrabex.cssengine.attribute.CSSDimension;

/**
 * A background image with the CSS size and position: a percentage size is of the view's box, a
 * percentage position puts that point of the image on the same point of the box (0% left or
 * top, 100% right or bottom). Repeating axes are tiled from there to the box's edges.
 */
public class CSSBitmapDrawable extends BitmapDrawable {

    private CSSDimension width, height, positionX, positionY;

    public CSSBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setSize(CSSDimension width, CSSDimension height) {
        this.width = width;
        this.height = height;
        invalidateSelf();
    }

    public void setPosition(CSSDimension x, CSSDimension y) {
        this.positionX = x;
        this.positionY = y;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // With neither size nor position this is a plain BitmapDrawable.
        if (bitmap == null || (width == null && height == null && positionX == null && positionY == null)) {
            super.draw(canvas);
            return;
        }
        Rect box = getBounds();
        int w = width == null ? getIntrinsicWidth() : (int) width.unitValue.calcValue(box.width());
        int h = height == null ? getIntrinsicHeight() : (int) height.unitValue.calcValue(box.height());
        if (w <= 0 || h <= 0) {
            return;
        }
        int x = box.left + offset(positionX, box.width() - w);
        int y = box.top + offset(positionY, box.height() - h);
        int startX = getTileModeX() == Shader.TileMode.REPEAT ? firstTile(x, box.left, w) : x;
        int endX = getTileModeX() == Shader.TileMode.REPEAT ? box.right : x + 1;
        int startY = getTileModeY() == Shader.TileMode.REPEAT ? firstTile(y, box.top, h) : y;
        int endY = getTileModeY() == Shader.TileMode.REPEAT ? box.bottom : y + 1;

        canvas.save();
        canvas.clipRect(box);
        for (int top = startY; top < endY; top += h) {
            for (int left = startX; left < endX; left += w) {
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), getPaint());
            }
        }
        canvas.restore();
    }

    private static int offset(CSSDimension position, int freeSpace) {
        return position == null ? 0 : (int) position.unitValue.calcValue(freeSpace);
    }

    /**
     * The tile at or before edge that lines up with the one at position.
     */
    private static int firstTile(int position, int edge, int size) {
        int start = edge + ((position - edge) % size + size) % size;
        return start > edge ? start - size : start;
    }
}
