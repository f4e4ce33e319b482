package co.midalor.sdk.ui.widget.google;

import co.midalor.sdk.ui.widget.PluginLoginWidgetBuilder;

/**
 * The "Sign in with Google" button of the sign-in scenes.
 */
public class GoogleLoginWidgetBuilder extends PluginLoginWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "google-login-widget";

    public GoogleLoginWidgetBuilder() {
        super("Google");
    }
}
