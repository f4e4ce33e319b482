/*
 * Stand-in for the NinePatchChunk library (ua.anatolii.graphics.ninepatch), which no Maven
 * repository serves. Written from its one caller, PBorderImageAttribute: it reads the stretch
 * guides of a bitmap that has a 1-pixel guide border (black pixels in the top row and left column
 * mark the stretchable columns and rows) and makes a NinePatchDrawable of the image inside the
 * border. Content padding guides are not read: the padding is 0.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;
    private static final int HEADER_SIZE = 32;

    private NinePatchChunk() {
    }

    public static Drawable create9PatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        }
        Bitmap image = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        List<Integer> xDivs = new ArrayList<Integer>();
        List<Integer> yDivs = new ArrayList<Integer>();
        for (int x = 1; x < bitmap.getWidth() - 1; x++) {
            addGuide(xDivs, x - 1, isGuide(bitmap.getPixel(x, 0)));
        }
        closeGuide(xDivs, image.getWidth());
        for (int y = 1; y < bitmap.getHeight() - 1; y++) {
            addGuide(yDivs, y - 1, isGuide(bitmap.getPixel(0, y)));
        }
        closeGuide(yDivs, image.getHeight());
        byte[] chunk = serialize(xDivs, yDivs);
        return new NinePatchDrawable(resources, image, chunk, new Rect(), srcName);
    }

    private static boolean isGuide(int pixel) {
        return pixel == Color.BLACK;
    }

    /** Divs come in pairs: the first stretchable pixel and the one after the last. */
    private static void addGuide(List<Integer> divs, int position, boolean guide) {
        boolean open = divs.size() % 2 == 1;
        if (guide != open) {
            divs.add(position);
        }
    }

    private static void closeGuide(List<Integer> divs, int end) {
        if (divs.size() % 2 == 1) {
            divs.add(end);
        }
    }

    /** The chunk as android.graphics.NinePatch reads it (Res_png_9patch, in native byte order). */
    private static byte[] serialize(List<Integer> xDivs, List<Integer> yDivs) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(0).putInt(0).putInt(0).putInt(0);
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
