package co.midalor.xmlscene.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.ui.ResourceIdGenerator;

/**
 * Scene-wide settings and XML id helpers.
 */
public final class XMLSceneUtils {
    public enum ScaleMode {
        /** Scene units are dp. */
        DIPS,
        /** Scene units are 1/fixedScaleHeight of the screen's shorter side. */
        FIXED
    }

    public enum TextViewMode {
        DEFAULT,
        /** Text views drop the font's extra top and bottom spacing. */
        NOPADDING
    }

    public static ScaleMode scaleMode = ScaleMode.DIPS;
    /** The shorter screen side the scenes are designed for, in scene units. */
    public static int fixedScaleHeight = 320;
    /** Multiplier of scaled font sizes (the same default as the CSS engine's). */
    public static float textScaleHeight = 0.64f;
    public static TextViewMode textViewMode = TextViewMode.DEFAULT;

    private XMLSceneUtils() {
    }

    /**
     * The XML id becomes the view's tag as the CSS id selector "#id", so that a scene's stylesheet
     * styles it by id, and the view gets the app's id resource of that name, or
     * else a free id, so that relative-layout rules can refer to it. Class names may follow the
     * id, e.g. "title .big": the CSS engine reads each space-separated name of the tag.
     */
    public static void setIdToView(View view, String xmlId) {
        if (view == null) {
            return;
        }
        view.setTag(xmlId == null ? null : "#" + xmlId);
        if (xmlId != null) {
            Context context = view.getContext();
            int id = context.getResources().getIdentifier(xmlId.split(" ")[0], "id", context.getPackageName());
            view.setId(id != 0 ? id : ResourceIdGenerator.getNextAvailableId(context));
        }
    }

    /**
     * The view with this XML id in the tree under root, root included; null if none.
     */
    public static View findXMLViewById(View root, String xmlId) {
        if (root == null || xmlId == null) {
            return null;
        }
        if (root.getTag() instanceof String && (root.getTag() + " ").startsWith("#" + xmlId + " ")) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = findXMLViewById(((ViewGroup) root).getChildAt(i), xmlId);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
