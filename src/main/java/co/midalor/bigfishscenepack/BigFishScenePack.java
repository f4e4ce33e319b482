package co.midalor.bigfishscenepack;

import android.app.Activity;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;

/**
 * The Big Fish scene pack's entry: it joins the BigFish login to the started SDK and opens the
 * sign-in flow's first scene, from which the others follow.
 */
public class BigFishScenePack {

    /**
     * Joins the pack to the started SDK once: the BigFish login (its connect plugin and its login
     * provider) and the tag of the pack's find-friends switches.
     */
    public static void initializeScenePack() {
        if (MidaLor.authenticationManager.getConnectPlugin(BFIDConnectPlugin.KEY_NAME) == null) {
            MidaLor.addCustomViewBuilder(RaveConnectFriendsWidget.PEGASUS_XML_TAG, RaveConnectFriendsWidget.class);
            MidaLor.authenticationManager.registerConnectPlugin(new BFIDConnectPlugin());
            MidaLor.getManager().addLoginProvider(new BigFishLoginProvider());
        }
    }

    /**
     * Shows the entry scene over the activity; the listener hears when the flow ends.
     */
    public static RaveAuthHomeScene showAuthHome(Activity activity, RaveSceneListener listener) {
        initializeScenePack();
        RaveAuthHomeScene scene = new RaveAuthHomeScene(activity);
        scene.setSceneCompleteListener(listener);
        scene.show();
        return scene;
    }

    /** The part of the email before the "@", or null when there is none. */
    public static String getDisplayNameFromEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at > 0 ? email.substring(0, at) : null;
    }
}
