/*
 * The scene tags for plain Android views, each named in the doc of the builder that makes it, such
 * as AViewBuilder or AScrollViewBuilder.
 */
package co.midalor.xmlscene.constants;

/**
 * Scene tags of the plain Android views.
 */
public final class XMLSceneViewNames {
    public static final String ANDROID_VIEW = "android-view";
    public static final String ANDROID_SCROLL_VIEW = "android-scroll-view";
    public static final String ANDROID_HORIZONTAL_SCROLL_VIEW = "android-horizontal-scroll-view";
    public static final String ANDROID_FRAME_LAYOUT = "android-frame-layout";

    private XMLSceneViewNames() {
    }
}
