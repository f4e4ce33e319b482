/*
 * Turns an image from the scene's assets into a stretchable nine-patch background. The
 * context-based apply loads the bitmap from imagePath, and apply(BuildingResult) does nothing
 * unless that load produced an image. apply(BuildingResult) reads edge insets when the builder
 * provides them and copies the image into a bitmap with one extra pixel on each side. It marks the
 * stretchable range with black pixels along the top row and left column, then hands the bitmap to
 * NinePatchChunk to build the drawable.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

/**
 * Attribute that identify border image. <br />
 * This implementation applies a 9-patch bitmap built from the image as the view background
 */
public class PBorderImageAttribute implements IXMLSceneAttribute {

    /**
     * Shared paints: black pixels mark stretchable border cells and transparent pixels mark fixed
     * ones.
     */
    private final static Paint paintBlack = new Paint();

    static {
        paintBlack.setColor(Color.BLACK);
        paintBlack.setStrokeWidth(1.0f);
    }

    private final static Paint paintTransparent = new Paint();

    static {
        paintTransparent.setColor(Color.TRANSPARENT);
        paintTransparent.setStrokeWidth(1.0f);
    }

    private String imagePath;
    private Bitmap borderImage;

    @Override
    public void setupValue(String value) {
        // Only the path is kept here; the image is loaded later by the context-based apply.
        imagePath = value;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null && borderImage != null) {

            Rect edgeInsets = null;

            if (buildingResult.builder instanceof PEdgeInsetsAttribute.IEdgeInsetsProvider) {
                edgeInsets = ((PEdgeInsetsAttribute.IEdgeInsetsProvider) buildingResult.builder).getEdgeInsets();
            }

            applyBorderImage(buildingResult.view, borderImage, edgeInsets);
        }
    }

    private static void applyBorderImage(View view, Bitmap image, Rect edgeInsets) {
        if (edgeInsets == null) {
            // Without insets the whole interior stretches, from pixel 1 to size minus 1.
            edgeInsets = new Rect();
        }

        // The extra 2 pixels hold the one-pixel nine-patch border on each side.
        int width = image.getWidth() + 2;
        int height = image.getHeight() + 2;

        Bitmap stretchedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Insets are measured from the image edges and shifted by the border. For a 20 by 10 image
        // with left 3, right 4, top 2 and bottom 2, the bitmap is 22 by 12. Columns 4 to 16 and
        // rows 3 to 8 are marked.
        int xDivision = edgeInsets.left + 1;
        int yDivision = edgeInsets.top + 1;
        int xDivisionEnd = stretchedBitmap.getWidth() - edgeInsets.right - 1;
        int yDivisionEnd = stretchedBitmap.getHeight() - edgeInsets.bottom - 1;

        Canvas canvas = new Canvas(stretchedBitmap);

        setupXStretchArea(canvas, xDivision, xDivisionEnd);
        setupYStretchArea(canvas, yDivision, yDivisionEnd);

        // The destination matches the image size, so the image is copied unscaled inside the
        // border, and the border marks stay intact.
        canvas.drawBitmap(image, null, new Rect(1, 1, stretchedBitmap.getWidth() - 1, stretchedBitmap.getHeight() - 1), null);
        canvas.save();
        Drawable drawable = NinePatchChunk.create9PatchDrawable(view.getContext().getResources(), stretchedBitmap, null);
        AttrUtil.setViewBackground(view, drawable);
    }

    /**
     * Marks rows [begin, end) of the left 9-patch border column as stretchable
     */
    private static void setupYStretchArea(Canvas canvas, int begin, int end) {
        // Every row of column 0 is written: black inside the range and transparent outside it.
        for (int i = 0; i < canvas.getHeight(); i++) {
            if (i >= begin && i < end) {
                canvas.drawPoint(0, i, paintBlack);
            } else {
                canvas.drawPoint(0, i, paintTransparent);
            }
        }
    }

    /**
     * Marks columns [begin, end) of the top 9-patch border row as stretchable
     */
    private static void setupXStretchArea(Canvas canvas, int begin, int end) {
        // Every column of row 0 is written the same way.
        for (int i = 0; i < canvas.getWidth(); i++) {
            if (i >= begin && i < end) {
                canvas.drawPoint(i, 0, paintBlack);
            } else {
                canvas.drawPoint(i, 0, paintTransparent);
            }
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        IAssetsContext assetsContext = viewBuilder.getAssetsContext();
        if (assetsContext != null) {
            // Without an assets context, any image loaded before is kept.
            borderImage = assetsContext.getImage(context, imagePath);
        }
    }

}
