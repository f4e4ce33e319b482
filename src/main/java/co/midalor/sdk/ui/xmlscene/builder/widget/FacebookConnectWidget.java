package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * The find-friends option of the Facebook plugin: a frame around its content, whose taps the scene
 * handles.
 */
public class FacebookConnectWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "facebook-connect-widget";
}
