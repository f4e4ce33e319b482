package co.midalor.sdk.ui.widget.facebook;

import co.midalor.sdk.ui.widget.PluginLoginWidgetBuilder;

/**
 * The "Sign in with Facebook" button of the sign-in scenes.
 */
public class FacebookLoginWidgetBuilder extends PluginLoginWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "facebook-login-widget";

    public FacebookLoginWidgetBuilder() {
        super("Facebook");
    }
}
