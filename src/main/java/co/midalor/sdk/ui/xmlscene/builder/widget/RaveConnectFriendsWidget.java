package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * A find-friends switch for one plugin: a tap gets the plugin's friends (connecting it when
 * needed) or forgets them, and the UI observer shows whether they are there.
 */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder implements RaveConnectFriendsController.RaveConnectFriendsStateObserver {

    public static final String PEGASUS_XML_TAG = "rave-connect-friends-widget";

    public interface UIObserver {
        void onWidgetToggle(boolean isOn);
    }

    private RaveConnectFriendsController controller;
    private UIObserver uiObserver;

    /** The observer, which may be null, is told the friends' state from now on. */
    public void init(RaveSceneContext sceneContext, RaveConnectFriendsController controller, UIObserver uiObserver) {
        this.controller = controller;
        this.uiObserver = uiObserver;
        controller.setFriendsObserver(this);
    }

    @Override
    public void onFindFriendsStateChanged(RaveConnectFriendsController.RaveFindFriendsState newState) {
        if (uiObserver != null) {
            uiObserver.onWidgetToggle(newState != RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
        }
    }

    public void toggle() {
        if (controller.getDownloaded()) {
            controller.attemptForgetFriends();
        } else {
            controller.attemptGetFriends();
        }
    }
}
