/*
 * Checks under Robolectric how CSSLayout places children once CSSEngine applies a parsed
 * stylesheet. Four TextView children carry id selectors as tags. The rules give one child a
 * relative offset, one an absolute box and one an offset with no position. The layout is then
 * measured and laid out at exactly 320 by 480, and each child's edges are compared with the
 * expected pixels.
 */
package com.valrabex.cssengine.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CSSLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TextView child(CSSLayout layout, String selectors) {
        TextView view = new TextView(context);
        view.setText("row");
        // The tag holds the selector text, such as #shifted, that the test's rules use to address
        // this child.
        view.setTag(selectors);
        layout.addView(view);
        return view;
    }

    @Test
    public void offsetsMoveChildrenRelativelyOrWithinTheLayoutsBox() throws Exception {
        CSSLayout layout = new CSSLayout(context);
        TextView shifted = child(layout, "#shifted");
        TextView next = child(layout, "#next");
        TextView corner = child(layout, "#corner");
        TextView plain = child(layout, "#plain");

        CSSEngine engine = new CSSEngine();
        engine.addQualifiers(CSSParser.parseStream(new ByteArrayInputStream((
                "#shifted { position: relative; top: 10px; left: 5%; }\n"
                        + "#corner { position: absolute; right: 20px; bottom: 10%; width: 100px; }\n"
                        + "#plain { top: 50px; }").getBytes(StandardCharsets.UTF_8))));
        engine.applyToHierarchy(layout);
        // Exact specs fix the box that the percentage offsets resolve against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 480);

        // The first child would stack at 0, and relative top 10px moves it down to 10.
        assertEquals(10, shifted.getTop());
        // 5% of the 320-pixel width gives 16.
        assertEquals(16, shifted.getLeft());
        // the next child starts below the shifted one
        assertEquals(shifted.getBottom(), next.getTop());
        assertEquals(0, next.getLeft());
        // Right 20px inside the 320-wide box ends the child at 300, and its 100px width starts it
        // at 200.
        assertEquals(300, corner.getRight());
        assertEquals(200, corner.getLeft());
        // Bottom 10% of 480 is 48, so the bottom edge sits at 480 - 48 = 432.
        assertEquals(432, corner.getBottom());
        // with no position the offset is ignored; stacking goes on below the lowest child
        assertEquals(432, plain.getTop());
    }
}
