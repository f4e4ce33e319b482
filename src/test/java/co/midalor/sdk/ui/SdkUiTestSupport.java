package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.server.RaveServerStandIn;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK started on an activity against the server stand-in, and scene files put in the skin.
 */
final class SdkUiTestSupport {
    /**
     * setup() runs the activity through create, start and resume, so it is visible before the SDK
     * sees it.
     */
    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final Activity activity = controller.get();
    final RaveServerStandIn server;

    SdkUiTestSupport() throws Exception {
        // Reported as started before initialize, so the SDK already has an activity when it
        // starts.
        MidaLor.onStart(activity);
        server = RaveServerStandIn.start(0);
        // A non-null result from initialize means it failed.
        if (MidaLorTestSupport.initialize(activity, server.getUrl()) != null) {
            throw new AssertionError("the SDK did not start");
        }
    }

    void stop() throws Exception {
        server.stop();
        // Shown scenes are dismissed before the SDK is forgotten, so no scene is left over for the
        // next test.
        MidaLor.getManager().getSceneViewManager().dismissAll();
        MidaLorTestSupport.forgetSdk();
    }

    /** Puts the file in the downloaded skin, where the SDK looks before the assets. */
    void putSkinFile(String name, String text) throws Exception {
        putSkinFile(activity, name, text);
    }

    static void putSkinFile(Context context, String name, String text) throws Exception {
        // The path is the skin directory plus "resources/" and the name, the same path
        // SkinSyncTest reads downloaded files from.
        File file = new File(Constants.getSkinDefaultDirectoryPath(context), "resources/" + name);
        // The resources directory may not exist yet in a fresh skin; mkdirs does nothing when it
        // does.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Drops the resources the SDK has cached, so the next load reads the file just written.
        RaveAssetsContext.getInstance().resetCachedResources();
    }

    /** The scenes shown on the activity, bottom first. */
    List<RaveSceneContext> shownScenes() {
        List<RaveSceneContext> scenes = new ArrayList<RaveSceneContext>();
        // Only views of type SceneContextView that sit directly in the content view count; scenes
        // nested deeper are not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof SceneContextView) {
                scenes.add(((SceneContextView) child).getSceneContext());
            }
        }
        return scenes;
    }

    /** The widget of that class and XML id that the scene built, or null. */
    static <T> T widget(RaveSceneContext scene, String xmlId, Class<T> type) {
        // One XML id can have several builders, so the first of the asked type is returned.
        for (IXMLSceneConcreteViewBuilder builder : scene.findBuildersById(xmlId)) {
            if (type.isInstance(builder)) {
                return type.cast(builder);
            }
        }
        return null;
    }

    /** A scene that shows one scene file with its stylesheet. */
    static class FileScene extends RaveSceneContext {
        private final String name;

        FileScene(Activity activity, String name) {
            super(activity);
            this.name = name;
        }

        @Override
        public ViewGroup createDefaultRootView() {
            // The XML is loaded before the stylesheet is applied, so the CSS rules reach the views
            // the XML just made.
            ViewGroup root = super.createDefaultRootView();
            loadSceneXML(name + ".xml", root);
            applyCSS(name + ".css", root);
            return root;
        }
    }
}
