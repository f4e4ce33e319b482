/*
 * Tests CSSEngine end to end: stylesheets are parsed into Qualifier collections, either directly
 * or through the static CSSAssetsContext, and applied to views whose tags list their "#id" and
 * ".class" selectors. A CSSLayout root is then measured at 320 by 480 so sizes and positions can
 * be checked. Font sizes are compared through scaled(), which reproduces the engine's scaling to
 * the display; padding and margin are compared as raw pixels. tearDown clears the static assets
 * context so no test sees another's.
 */
package com.valrabex.cssengine;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.view.CSSLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class CSSEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes the text as UTF-8 and parses it; CSSParserTest calls this too.
     */
    static Collection<Qualifier> parse(String css) throws Exception {
        return CSSParser.parseStream(new ByteArrayInputStream(css.getBytes(StandardCharsets.UTF_8)));
    }

    /** Text size a font-size of px pixels gets on this display, scaled for a 320 high design. */
    private float scaled(float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by the display's shorter side over 320, then by 0.64: were the shorter side 320,
        // a 20 px size would give 20 * 320 / 320 * 0.64 = 12.8.
        return px * Math.min(metrics.widthPixels, metrics.heightPixels) / 320f * 0.64f;
    }

    @After
    public void tearDown() {
        CSSEngine.setAssetsContext(null);
    }

    @Test
    public void appliesStylesheetToViewTreeByIdClassAndState() {
        // Serves the stylesheet only for "Scene.css" and no images.
        CSSEngine.setAssetsContext(new CSSAssetsContext() {
            @Override
            public Bitmap getImage(Context c, String path) {
                return null;
            }

            @Override
            public Collection<Qualifier> getCss(Context c, String uri) {
                try {
                    // getCss declares no checked exception here, so a parse failure is rethrown as
                    // an AssertionError and fails the test.
                    return "Scene.css".equals(uri) ? parse("/* scene */\n"
                            + "#title { font-size: 20px; }\n"
                            + ".big { font-size: 10px; padding: 4px; }\n"
                            + ".button { background: #FF0000; width: 50%; }\n"
                            + "#ok:active { background: #0000FF; }\n"
                            + "#badge { position: absolute; top: 50%; left: 10px; }") : null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        CSSLayout root = new CSSLayout(context);
        TextView title = new TextView(context);
        title.setTag("#title .big");
        Button ok = new Button(context);
        // Two spaces between the selectors; ok still gets the .button background below, so extra
        // spaces are tolerated.
        ok.setTag("#ok  .button");
        TextView badge = new TextView(context);
        badge.setTag("#badge");
        root.addView(title);
        root.addView(ok);
        root.addView(badge);

        CSSEngine engine = new CSSEngine();
        // Gets the sheet through the static assets context set above.
        engine.loadFromAssetsContext(context, "Scene.css");
        engine.applyToHierarchy(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);

        // the id rule wins over the class rule; the class rule's other declarations still apply
        assertEquals(scaled(20), title.getTextSize(), 0.01f);
        // Padding is applied as 4 raw pixels, unlike the font size, which is scaled.
        assertEquals(4, title.getPaddingLeft());
        assertEquals(4, title.getPaddingBottom());
        // background by class, replaced by the id's :active rule while pressed
        StateListDrawable background = (StateListDrawable) ok.getBackground();
        assertEquals(Color.RED, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
        // children are stacked, as wide as the layout unless a width is set
        assertEquals(0, title.getTop());
        assertEquals(320, title.getWidth());
        assertEquals(title.getBottom(), ok.getTop());
        // 50% of the 320 wide layout is 160.
        assertEquals(160, ok.getWidth());
        // absolute position against the layout's box
        assertEquals(240, badge.getTop());
        assertEquals(10, badge.getLeft());
    }

    @Test
    public void fontSizeIsInheritedUnlessADescendantHasItsOwn() throws Exception {
        CSSLayout root = new CSSLayout(context);
        root.setTag("#root");
        CSSLayout panel = new CSSLayout(context);
        TextView plain = new TextView(context);
        TextView own = new TextView(context);
        own.setTag(".own");
        panel.addView(plain);
        // plain is two levels below root, so the font size reaches it through panel, which has no
        // rule.
        root.addView(panel);
        root.addView(own);

        CSSEngine engine = new CSSEngine();
        engine.addQualifiers(parse("#root { font-size: 1.5em; } .own { font-size: 50%; }"));
        engine.applyToHierarchy(root);

        // em and % are of the 14 px system text size
        assertEquals(scaled(21), plain.getTextSize(), 0.01f);
        // own's 50% is taken of 14, giving 7, not of root's 21, which would give 10.5.
        assertEquals(scaled(7), own.getTextSize(), 0.01f);
    }

    @Test
    public void loadingRulesAgainLeavesTheLoadedOnesAsTheyWere() throws Exception {
        Collection<Qualifier> cached = parse(".row { padding: 2px; }");
        CSSEngine first = new CSSEngine();
        first.addQualifiers(cached);
        // The second .row rule is added only to first; second shares the first parsed collection.
        first.addQualifiers(parse(".row { padding: 9px; }"));
        CSSEngine second = new CSSEngine();
        second.addQualifiers(cached);

        View inFirst = new View(context);
        inFirst.setTag(".row");
        first.applyToView(inFirst);
        View inSecond = new View(context);
        inSecond.setTag(".row");
        second.applyToView(inSecond);

        // the later rule wins in the engine that loaded it, and only there
        assertEquals(9, inFirst.getPaddingTop());
        assertEquals(2, inSecond.getPaddingTop());
    }

    @Test
    public void aZeroMarginReplacesTheViewsMargin() throws Exception {
        CSSLayout root = new CSSLayout(context);
        View box = new View(context);
        box.setTag(".flush");
        root.addView(box);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
        margins.setMargins(5, 5, 5, 5);

        CSSEngine engine = new CSSEngine();
        engine.addQualifiers(parse(".flush { margin-left: 0; }"));
        engine.applyToHierarchy(root);

        assertEquals(0, margins.leftMargin);
        // Only the left margin is named in the rule; the other sides keep 5.
        assertEquals(5, margins.topMargin);
    }

    @Test
    public void paddingsAndMarginsOfTwoSidesBothApplyAndAChildKeepsTheMarginsItCameWith() throws Exception {
        CSSLayout root = new CSSLayout(context);
        View box = new View(context);
        box.setTag(".box");
        // Margins given when the child is added; the rule names only top and right, so the left
        // margin stays 6.
        ViewGroup.MarginLayoutParams given = new ViewGroup.MarginLayoutParams(10, 10);
        given.leftMargin = 6;
        root.addView(box, given);

        CSSEngine engine = new CSSEngine();
        engine.addQualifiers(parse(".box { padding-left: 4px; padding-top: 2px; margin-top: 3px; margin-right: 5px; }"));
        engine.applyToHierarchy(root);

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
        assertEquals("6 3 5", margins.leftMargin + " " + margins.topMargin + " " + margins.rightMargin);
        assertEquals("4 2", box.getPaddingLeft() + " " + box.getPaddingTop());
    }
}
