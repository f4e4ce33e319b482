/*
 * Stands in for an app's assets and tap-listener sources. Scene XML is kept as text in a map and
 * parsed with SAX through XMLSceneParseHandler. Each image request and each tap is written to a
 * list that tests read afterwards. Fonts come back as monospace and strings as the key prefixed
 * with "L:", so a test can see which texts were looked up. BadgeWidget is a custom tag builder
 * that registers its own tap listener and records its taps in a static list.
 */
package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Test data: scene texts held in memory, served the way an app's assets context serves its files.
 */
class TestScenes implements IAssetsContext, IOnTapListenerProvider {
    /**
     * Scene text by file name. getXmlScene reads from here; a name not put in first makes the
     * lookup inside the try fail, which surfaces as an AssertionError.
     */
    final Map<String, String> scenes = new HashMap<String, String>();
    /**
     * Image paths in the order the build asked for them.
     */
    final List<String> images = new ArrayList<String>();
    final List<String> taps = new ArrayList<String>();

    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String fileName) {
        XMLSceneParseHandler handler = new XMLSceneParseHandler(this);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new ByteArrayInputStream(scenes.get(fileName).getBytes(StandardCharsets.UTF_8)), handler);
        } catch (Exception e) {
            // Any parse failure becomes an AssertionError, so the test stops instead of building
            // from a half-parsed tree.
            throw new AssertionError(e);
        }
        XMLSceneViewBuilder root = handler.getParseResult();
        // The parse result is taken before the handler is released.
        handler.release();
        return root;
    }

    @Override
    public Bitmap getImage(Context context, String path) {
        images.add(path);
        // A real 8 x 8 bitmap, so image views end up with a non-null drawable.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Typeface getFont(Context context, String fontName, int typefaceStyle) {
        return Typeface.MONOSPACE;
    }

    @Override
    public String getString(Context context, String key) {
        // For example, key "greeting" gives "L:greeting", which the tests assert on.
        return "L:" + key;
    }

    @Override
    public View.OnClickListener getListenerByName(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click appends "scene:" plus the onTap name, in click order.
                taps.add("scene:" + name);
            }
        };
    }

    /** A custom tag: a widget whose content is its first child, with its own tap listener. */
    public static class BadgeWidget extends AbsPWidgetBuilder {
        /**
         * Static, so every instance appends to one list, read through the class.
         */
        static final List<String> taps = new ArrayList<String>();

        public BadgeWidget() {
            // Registered under the same name the scene's onTap uses for the badge's button.
            addOnTapListener("badgeTapped", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taps.add("widget:badgeTapped");
                }
            });
        }
    }
}
