/*
 * Builds one scene holding most built-in tags plus a custom "badge" tag under FIXED scaling. It
 * then checks each view's type, parent, pixel sizes, margins, texts, colours, adapter rows and tap
 * routing. In FIXED mode a scene unit becomes 2.25 px, truncated to int. Layout spacing and
 * padding in the asserts follow the density of 2 instead. TestScenes supplies the XML, images,
 * strings and the scene's named tap listeners.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A scene file built into views, as a scene screen builds it (720 x 1280 px, density 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class XMLSceneEngineTest {
    private static final String SCENE = "<scene>"
            + "<view id='content-view' size='fullscreen' padding='{1, 2, 3, 4}' backgroundColor='#FF112233'>"
            + " <view id='column' origin='{10, 20}' size='{200, 200}' layout='vertical 8'>"
            + "  <label id='title' size='{100, 30}' text='greeting' font='Bold 16' textColor='red' hidden='YES'/>"
            + "  <button id='ok-button' size='{120, 40}' title='ok' onTap='okTapped'/>"
            + " </view>"
            + " <textfield id='email-field' origin='{0, 240}' size='{50%, 40}' placeholder='email' keyboardType='email-address'/>"
            + " <imageview id='logo' origin='{0, 300}' size='{64, 64}' image='img/logo.png'/>"
            + " <scrollview id='scroll' size='{100, 50}'><label id='inner' text='more'/></scrollview>"
            + " <tableview id='tableview' size='{@, 100}'><tableviewcell size='{@, 20}'><label id='label'/></tableviewcell></tableview>"
            + " <spinner-view id='busy' size='{20, 20}'/>"
            + " <border-view id='frame' size='{50, 50}' borderImage='img/frame.png' edgeInsets='{2, 2, 2, 2}'/>"
            + " <badge id='badge'><button id='badge-button' size='{30, 30}' onTap='badgeTapped'/></badge>"
            + "</view></scene>";

    @After
    public void restoreScale() {
        // scaleMode is static, so a FIXED value set by the test would otherwise carry into later
        // tests in the same process.
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.DIPS;
    }

    @Test
    public void sceneFileBuildsViewsWithTheirAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED; // 2.25 px a scene unit
        // The factory is a shared singleton; the tag must be registered before parsing so "badge"
        // maps to BadgeWidget.
        XMLSceneViewFactory.getInstance().addBuilder("badge", TestScenes.BadgeWidget.class);
        TestScenes scenes = new TestScenes();
        scenes.scenes.put("Test.xml", SCENE);

        XMLSceneViewBuilder scene = scenes.getXmlScene(context, "Test.xml");
        // TestScenes is passed as the assets context, which is also where onTap names are resolved
        // to its listeners.
        BuildingResult result = scene.build(context, scenes, null);
        View root = result.view;
        // The built root wraps the scene's top view, which is why content-view's parent is the
        // root itself.
        assertTrue(root instanceof PCustomLayout);

        View content = XMLSceneUtils.findXMLViewById(root, "content-view");
        assertSame(root, content.getParent());
        assertEquals(0xFF112233, ((ColorDrawable) content.getBackground()).getColor());
        // Padding '{1, 2, 3, 4}' is read as top, left, bottom, right, each doubled: left 2 to 4,
        // top 1 to 2, right 4 to 8, bottom 3 to 6.
        assertEquals(4, content.getPaddingLeft());
        assertEquals(2, content.getPaddingTop());
        assertEquals(8, content.getPaddingRight());
        assertEquals(6, content.getPaddingBottom());

        View column = XMLSceneUtils.findXMLViewById(root, "column");
        assertSame(content, column.getParent());
        PCustomLayout.LayoutParams columnParams = (PCustomLayout.LayoutParams) column.getLayoutParams();
        // Origin {10, 20} times 2.25 gives 22.5 and 45, truncated to 22 and 45; the parent's
        // padding is not folded into the margin.
        assertEquals(22, columnParams.leftMargin);
        assertEquals(45, columnParams.topMargin);
        assertEquals(450, columnParams.width);

        TextView title = (TextView) XMLSceneUtils.findXMLViewById(root, "title");
        assertEquals("L:greeting", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertSame(Typeface.MONOSPACE, title.getTypeface());
        // Font size 16 is scaled by 2.25 and then by 0.64, about 23.04 px.
        assertEquals(16 * 2.25f * 0.64f, title.getTextSize(), 0.01f);
        assertEquals(View.INVISIBLE, title.getVisibility());
        // Size {100, 30} gives 225 and 67.5, truncated to 67.
        assertEquals(225, title.getLayoutParams().width);
        assertEquals(67, title.getLayoutParams().height);
        // "vertical 8": stacked 8 dp (16 px) apart
        assertEquals(16, ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin);
        Button ok = (Button) XMLSceneUtils.findXMLViewById(root, "ok-button");
        // The button sits below the title: the title's 16 px top margin, its 67 px height and
        // another 16 px gap, 99 px in all.
        assertEquals(67 + 16 + 16, ((ViewGroup.MarginLayoutParams) ok.getLayoutParams()).topMargin);
        assertEquals("L:ok", ok.getText().toString());

        EditText email = (EditText) XMLSceneUtils.findXMLViewById(root, "email-field");
        assertEquals("L:email", email.getHint().toString());
        assertTrue((email.getInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0);
        // 160.5 times 2.25 is 361.125, cast down to 361.
        assertEquals((int) (160.5f * 2.25f), email.getLayoutParams().width); // 50% of the 321-unit screen

        ImageView logo = (ImageView) XMLSceneUtils.findXMLViewById(root, "logo");
        assertNotNull(logo.getDrawable());
        assertTrue(scenes.images.contains("img/logo.png"));

        ScrollView scroll = (ScrollView) XMLSceneUtils.findXMLViewById(root, "scroll");
        // The scroll view holds an extra container, so inner's grandparent, not its parent, is the
        // scroll view.
        assertSame(scroll, XMLSceneUtils.findXMLViewById(scroll, "inner").getParent().getParent());

        assertTrue(XMLSceneUtils.findXMLViewById(root, "busy") instanceof PProgressBar);
        assertTrue(XMLSceneUtils.findXMLViewById(root, "frame").getBackground() instanceof NinePatchDrawable);

        ListView table = (ListView) XMLSceneUtils.findXMLViewById(root, "tableview");
        PListViewDynamicAdapter adapter = (PListViewDynamicAdapter) table.getAdapter();
        // The dynamic adapter takes its row count and view types from this provider: three rows
        // here, all of one type.
        adapter.setItemsInfoProvider(new PListViewDynamicAdapter.IListItemsInfoProvider() {
            public boolean hasStableIds() { return false; }
            public int getItemsCount() { return 3; }
            public int getItemViewType(int position) { return 0; }
            public boolean isEnabled(int position) { return true; }
            public long getItemId(int position) { return position; }
        });
        adapter.setItemViewListener(new PBaseListAdapter.IViewItemListener() {
            public void onNewViewCreated(int position, View view, XMLSceneViewBuilder builder, ViewGroup parent) { }
            public void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder builder) {
                ((TextView) XMLSceneUtils.findXMLViewById(view, "label")).setText("row " + position);
            }
        });
        assertEquals(3, adapter.getCount());
        // With no recycled view, getView builds a row from the tableviewcell and then calls
        // onBindView, which writes the label text.
        View row = adapter.getView(1, null, table);
        assertEquals("row 1", ((TextView) XMLSceneUtils.findXMLViewById(row, "label")).getText().toString());

        // A tap reaches the scene's listener by name; a custom widget's own listener comes first.
        ok.performClick();
        View badge = XMLSceneUtils.findXMLViewById(root, "badge");
        // The badge view is the Button made from its first child, and its onTap resolves to the
        // widget's own listener.
        assertTrue(badge instanceof Button);
        badge.performClick();
        // Only okTapped reached the scene's listener; the badge tap never went through
        // getListenerByName.
        assertEquals("[scene:okTapped]", scenes.taps.toString());
        assertEquals("[widget:badgeTapped]", TestScenes.BadgeWidget.taps.toString());
    }
}
