/*
 * Tests how a CSS background image is drawn: the engine applies rules to a view, and its
 * background is drawn into a 200 by 100 box on a canvas that records where each bitmap lands.
 * Background size, position and repeat together decide those rectangles, checked here for a single
 * image and for a row of tiles.
 */
package com.valrabex.cssengine.drawable;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSParser;
import com.valrabex.cssengine.style.Qualifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSSBitmapDrawableTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps where each bitmap would be drawn. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Holds a copy of each target Rect, so the list keeps each position as it was when drawn
         * even if the caller reuses the Rect.
         */
        final List<Rect> drawn = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            drawn.add(new Rect(dst));
        }
    }

    /**
     * Applies the engine's rules to a new view tagged with the selectors, then draws its
     * background into a 200 by 100 box.
     */
    private List<Rect> drawBackground(CSSEngine engine, String selector) {
        View view = new View(context);
        view.setTag(selector);
        engine.applyToView(view);
        view.getBackground().setBounds(0, 0, 200, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        view.getBackground().draw(canvas);
        return canvas.drawn;
    }

    @After
    public void tearDown() {
        CSSEngine.setAssetsContext(null);
    }

    @Test
    public void imageTakesItsCssSizeAndPositionAndTilesRepeatingAxes() throws Exception {
        // A 10 by 10 image; the rules scale it to the CSS size, so its own size does not show in
        // the rectangles.
        final Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        CSSEngine.setAssetsContext(new CSSAssetsContext() {
            @Override
            public Bitmap getImage(Context c, String path) {
                // Only this path gives the image; the url's leading "../" is removed before the
                // lookup.
                return "img/bg.png".equals(path) ? image : null;
            }

            @Override
            public Collection<Qualifier> getCss(Context c, String uri) {
                return null;
            }
        });
        CSSEngine engine = new CSSEngine();
        engine.addQualifiers(CSSParser.parseStream(new ByteArrayInputStream((
                ".bg { background: url(../img/bg.png); }\n"
                        + "#once { background-size: 50% 20px; background-position: 100% 50%; background-repeat: no-repeat; }\n"
                        + "#row { background-size: 30px; background-position: 10px 0; background-repeat: repeat-x; }")
                .getBytes(StandardCharsets.UTF_8))));

        // the image's right edge on the box's, centred vertically
        List<Rect> once = drawBackground(engine, ".bg #once");
        assertEquals(1, once.size());
        // 50% of 200 gives 100 wide and 20 high; position 100% puts x at (200 - 100) * 1 = 100 and
        // 50% puts y at (100 - 20) * 0.5 = 40.
        assertEquals(new Rect(100, 40, 200, 60), once.get(0));

        // tiles line up with the one at x 10 and cover the box's width in one row
        List<Rect> row = drawBackground(engine, ".bg #row");
        // Tiles come out 30 by 30 at x -20, 10, 40, 70, 100, 130, 160 and 190: eight tiles from
        // the one at 10, stepping back to -20 and on until 220 covers the edge at 200.
        assertEquals(8, row.size());
        assertEquals(new Rect(-20, 0, 10, 30), row.get(0));
        assertEquals(new Rect(190, 0, 220, 30), row.get(7));
    }
}
