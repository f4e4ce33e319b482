/*
 * Checks the smaller rules that scene building rests on. Each test parses a short scene through
 * TestScenes and builds it without an assets context. The rules covered are dimension strings and
 * scaling, autoresizing against a parent's new size, relative-layout rules and frames, and colour
 * names and hex values. The tests also show how unknown tags, unknown attributes, bad values and
 * empty values are skipped. Under DIPS a scene unit is 2 px at this density, and under FIXED it is
 * 2.25 px.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.attr.impl.PRelativeLayoutRuleAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules scenes rest on (720 x 1280 px, density 2; scene units are dp unless FIXED).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class XMLSceneRulesTest {
    /**
     * JUnit makes a new instance per test, so each test starts with its own empty scene map.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestScenes scenes = new TestScenes();

    @After
    public void restoreScale() {
        // Tests that switch to FIXED leave it set; scaleMode is static and goes back to DIPS after
        // each test.
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.DIPS;
    }

    private XMLSceneViewBuilder parse(String scene) {
        // Every parse overwrites the same key, so getXmlScene always reads the scene just given.
        scenes.scenes.put("Scene.xml", scene);
        return scenes.getXmlScene(context, "Scene.xml");
    }

    /**
     * Looks a built view up by its scene id and returns its margin layout params.
     */
    private static ViewGroup.MarginLayoutParams params(View root, String xmlId) {
        return (ViewGroup.MarginLayoutParams) XMLSceneUtils.findXMLViewById(root, xmlId).getLayoutParams();
    }

    @Test
    public void dimensionsParseAndScale() {
        // "@" stands for the parent's full size, so "@-20" of 200 gives 180, "25%" gives 50, and a
        // plain number is taken as is.
        assertEquals(180f, AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, "@-20").getValue(200), 0f);
        assertEquals(50f, AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, "25%").getValue(200), 0f);
        assertEquals(7f, AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, "7").getValue(200), 0f);
        // A braced pair splits at its top-level comma: "@" becomes "100%", and the nested pair is
        // kept whole with its spaces removed.
        Pair<String, String> pair = AttrUtil.parseStringPairInBraces("{@, {1, 2} }");
        assertEquals("100%", pair.first);
        assertEquals("{1,2}", pair.second);

        PSizeDimension ten = new PSizeDimension(PDimension.DimensionType.WIDTH, 10);
        // 10 units times density 2 gives 20 under DIPS; under FIXED, 10 times 2.25 gives 22.5.
        assertEquals(20f, ten.getDipValue(context), 0.001f);
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;
        assertEquals(22.5f, ten.getDipValue(context), 0.001f);
        // -1 comes back as -1 in FIXED mode, so it is not scaled like a size.
        assertEquals(-1f, new PSizeDimension(PDimension.DimensionType.WIDTH, -1).getDipValue(context), 0f);

        // A child's percentage and "@" sizes resolve against the parent's scene units.
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.DIPS;
        View root = parse("<view size='{200, 100}'><view id='half' size='{50%, @-10}'/></view>")
                .build(context, null, null).view;
        // 50% of the parent's 200 units is 100 units, or 200 px; @-10 of its 100 units is 90
        // units, or 180 px.
        assertEquals(200, params(root, "half").width);
        assertEquals(180, params(root, "half").height);
    }

    @Test
    public void autoresizingFollowsTheParentsSize() {
        // The bar's origin and size become 20, 20, 200, 40 px inside a 400 x 200 px parent.
        View root = parse("<view size='{200, 100}'>"
                + "<view id='bar' origin='{10, 10}' size='{100, 20}' autoresizingMask='width margin-top'/></view>")
                .build(context, null, null).view;
        ViewGroup.MarginLayoutParams bar = params(root, "bar");
        // Laid out at its built size of 400 x 200, nothing changes.
        root.layout(0, 0, 400, 200);
        assertEquals(200, bar.width);
        root.layout(0, 0, 500, 260);
        // A parent 100 px wider makes the bar 100 px wider, from 200 to 300.
        assertEquals(300, bar.width); // only the width is flexible across
        assertEquals(20, bar.leftMargin);
        assertEquals(20, bar.topMargin); // the bottom margin takes the height change
        assertEquals(40, bar.height);
        // Back at 400 x 200 the width returns to 200, so each layout works from the built size and
        // changes do not pile up.
        root.layout(0, 0, 400, 200);
        assertEquals(200, bar.width);

        // A top-level view with a mask, built into a parent view, fills it.
        BuildingResult top = parse("<view autoresizingMask='width'/>").build(context, null, new FrameLayout(context));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, top.view.getLayoutParams().width);
    }

    @Test
    public void relativeRulesPositionsAndFrames() {
        XMLSceneViewBuilder scene = parse("<view size='{200, 200}'>"
                + "<label id='a' size='{50, 20}' position='right'/>"
                + "<label id='b' frame='{{5, 6}, {40, 10}}'/></view>");
        // The concrete builder's second child is label b; attributes added to it change what later
        // builds of the same scene produce.
        XMLSceneViewBuilder labelB = (XMLSceneViewBuilder) scene.createConcreteViewBuilder(context, null, null)
                .getChildViewBuilders().toArray()[1];
        View root = null;
        for (int build = 0; build < 2; build++) {
            // As a modal window does: a centring rule added to the cached node on every build.
            PRelativeLayoutRuleAttribute centre = new PRelativeLayoutRuleAttribute();
            // The rule is given as its RelativeLayout constant written in decimal.
            centre.setupValue(Integer.toString(RelativeLayout.CENTER_IN_PARENT));
            labelB.addAttribute(centre);
            root = scene.build(context, null, null).view;
        }
        // position='right' becomes the ALIGN_PARENT_RIGHT rule.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) params(root, "a")).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) params(root, "b");
        assertEquals(RelativeLayout.TRUE, b.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // frame {{5, 6}, {40, 10}} is origin then size, each doubled: margins 10 and 12, size 80 x
        // 20.
        assertEquals(10, b.leftMargin);
        assertEquals(12, b.topMargin);
        assertEquals(80, b.width);
        assertEquals(20, b.height);
        // Two adds across two builds still leave one rule attribute on the node, so a second
        // attribute of the same type does not stack.
        int rules = 0;
        for (Object attribute : labelB.createConcreteViewBuilder(context, null, null).getAttributes()) {
            rules += attribute instanceof PRelativeLayoutRuleAttribute ? 1 : 0;
        }
        assertEquals(1, rules); // the cached node keeps one
    }

    @Test
    public void coloursByNameOrHex() {
        View root = parse("<view size='{100, 100}'>"
                + "<label id='named' textColor='Blue' shadowColor='green' shadowOffset='{1, 2}'/>"
                + "<label id='hex' textColor='#80FF0000' backgroundColor='#00FF00'/>"
                + "<label id='bad' textColor='bogus' backgroundColor='nonsense'/></view>")
                .build(context, null, null).view;
        TextView named = (TextView) XMLSceneUtils.findXMLViewById(root, "named");
        // Colour names match regardless of case, as 'Blue' shows.
        assertEquals(Color.BLUE, named.getCurrentTextColor());
        assertEquals(Color.GREEN, named.getShadowColor());
        // shadowOffset {1, 2} gives a y offset of 2 times 2, or 4 px.
        assertEquals(4f, named.getShadowDy(), 0.001f);
        TextView hex = (TextView) XMLSceneUtils.findXMLViewById(root, "hex");
        // Eight hex digits are read as ARGB and keep the 0x80 alpha; six digits give an opaque
        // colour.
        assertEquals(0x80FF0000, hex.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) hex.getBackground()).getColor());
        TextView bad = (TextView) XMLSceneUtils.findXMLViewById(root, "bad");
        // An unknown colour name leaves the text white and the background transparent.
        assertEquals(Color.WHITE, bad.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bad.getBackground()).getColor());
    }

    @Test
    public void unknownTagsAndBadValuesAreSkipped() {
        XMLSceneViewFactory.getInstance().addBuilder("badge", TestScenes.BadgeWidget.class);
        View root = parse("<view size='{100, 100}' colour='red'>"
                + "<mystery id='m'><label id='inside'/></mystery>"
                + "<badge id='empty-widget'><mystery/></badge>"
                + "<view id='stack' size='{50, 50}' layout='vertical dp'><label id='l' size='{10, 10}'/></view>"
                + "</view>").build(context, null, null).view;
        // An unknown tag is dropped along with its children, and the unknown 'colour' attribute
        // does not stop the root from building.
        assertNull(XMLSceneUtils.findXMLViewById(root, "m"));
        assertNull(XMLSceneUtils.findXMLViewById(root, "inside"));
        // A custom widget whose only child is an unknown tag produces no view.
        assertNull(XMLSceneUtils.findXMLViewById(root, "empty-widget"));
        // 'vertical dp' has no number for the gap, so the label is stacked with no top margin.
        assertEquals(0, params(root, "l").topMargin);
        assertNotNull(new LayoutFactory().createLayout(context, "Scene.xml", scenes));
        // With an unknown root tag, build returns null rather than a result.
        assertNull(parse("<mystery/>").build(context, null, null));
    }

    @Test
    public void emptyOffsetsBuildAndAKeyboardTypeGivesItsClass() {
        View root = parse("<view size='{100, 100}'>"
                + "<label id='plain' shadowOffset='' origin=''/>"
                + "<textfield id='count' keyboardType='number-pad'/></view>")
                .build(context, null, null).view;
        // Empty shadowOffset and origin values still let the label build.
        assertNotNull(XMLSceneUtils.findXMLViewById(root, "plain"));
        TextView count = (TextView) XMLSceneUtils.findXMLViewById(root, "count");
        // 'number-pad' sets the number input class.
        assertEquals(InputType.TYPE_CLASS_NUMBER, count.getInputType() & InputType.TYPE_MASK_CLASS);
    }
}
