/*
 * Maps colour names to packed ARGB ints, filled once in the static block. HashMap keys must match
 * exactly, so a name has to be lower-cased before lookup, and an unknown name gives null.
 */
package co.midalor.xmlscene.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Colour names a scene may use instead of #RRGGBB, in lower case.
 */
public final class XMLSceneColorUtils {
    /**
     * Public and mutable, so code can put extra names into it at run time.
     */
    public static final Map<String, Integer> sColorNameMap = new HashMap<String, Integer>();

    static {
        sColorNameMap.put("black", Color.BLACK);
        sColorNameMap.put("darkgray", Color.DKGRAY);
        sColorNameMap.put("lightgray", Color.LTGRAY);
        sColorNameMap.put("white", Color.WHITE);
        sColorNameMap.put("gray", Color.GRAY);
        sColorNameMap.put("red", Color.RED);
        sColorNameMap.put("green", Color.GREEN);
        sColorNameMap.put("blue", Color.BLUE);
        sColorNameMap.put("cyan", Color.CYAN);
        sColorNameMap.put("yellow", Color.YELLOW);
        sColorNameMap.put("magenta", Color.MAGENTA);
        // Custom colours are written as 0xAARRGGBB with full alpha, like the platform constants.
        sColorNameMap.put("orange", 0xFFFF8000);
        sColorNameMap.put("purple", 0xFF800080);
        sColorNameMap.put("brown", 0xFF996633);
        // "clear" maps to Color.TRANSPARENT, so the view shows whatever lies behind it.
        sColorNameMap.put("clear", Color.TRANSPARENT);
    }

    private XMLSceneColorUtils() {
    }
}
