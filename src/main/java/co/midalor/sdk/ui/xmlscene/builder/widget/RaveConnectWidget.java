/*
 * Shows either a connect view or a disconnect view for one plugin and starts connection changes
 * through a RaveConnectController. setPluginKeyName has to come before init, because init looks up
 * views by ids built from the key, for example "connect-view-" + key. init also registers the
 * widget as the controller's observer, so each state change goes through updateUI. An optional
 * click group acts as a debounce: toggle disables it, and updateUI enables it again only when the
 * state reaches connected or disconnected.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class RaveConnectWidget extends AbsPWidgetBuilder implements RaveConnectController.RaveConnectStateObserver {

    public static final String PEGASUS_XML_TAG = "rave-connect-widget";

    private String connectedMessage;

    private String pluginKeyName;
    private View connectView;
    private View disconnectView;
    private RaveConnectController connectController;
    private RaveConnectWidgetUIObserver uiObserver;
    private RaveClickGroup clickGroup;

    public void init(RaveSceneContext context, RaveConnectController connectController,
                     RaveConnectWidgetUIObserver uiObserver) {
        connectView = context.findViewByXMLId("connect-view-" + pluginKeyName);
        disconnectView = context.findViewByXMLId("disconnect-view-" + pluginKeyName);

        this.connectController = connectController;
        connectController.setObserver(this);
        this.uiObserver = uiObserver;
    }

    @Override
    public void onConnectStateChanged(RaveConnectController.ConnectState state) {
        updateUI(state);
    }

    public void updateUI(RaveConnectController.ConnectState state) {
        // Connected means the plugin reports ready and no disconnect is in progress. For example,
        // ready plus DISCONNECTING gives false, so the connect view shows while the disconnect is
        // still running.
        boolean isConnected = MidaLor.isPluginReady(pluginKeyName) && state !=
                RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTING;
        connectView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        disconnectView.setVisibility(isConnected ? View.VISIBLE : View.GONE);

        if (uiObserver != null) {
            uiObserver.onWidgetToggle(isConnected);
        }
        // Intermediate states leave the group disabled, so further taps during an attempt return
        // early in toggle.
        if (clickGroup != null &&
                (state == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTED ||
                        state == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTED)) {
            clickGroup.enable();
        }
    }

    public void toggle() {
        if (clickGroup != null) {
            // A disabled group means an attempt is still pending, so the tap is ignored.
            if (!clickGroup.isEnabled) {
                return;
            }
            clickGroup.disable();
        }
        // The direction depends on plugin readiness at tap time rather than on the last state the
        // observer received.
        if (!MidaLor.isPluginReady(pluginKeyName)) {
            connectController.attemptConnect();
        } else {
            connectController.attemptDisconnect();
        }
    }

    public void setPluginKeyName(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    public String getConnectedMessage() {
        return connectedMessage;
    }

    public void setConnectedMessage(String connectedMessage) {
        this.connectedMessage = connectedMessage;
    }

    public void setClickGroup(RaveClickGroup clickGroup) {
        this.clickGroup = clickGroup;
    }

    public interface RaveConnectWidgetUIObserver {
        void onWidgetToggle(boolean isConnected);
    }
}
