package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * The find-friends option of the phone book: a frame around its content, whose taps the scene
 * handles, and the text key of the message shown once the contacts are added.
 */
public class PhoneBookConnectWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "phone-book-connect-widget";

    public String getContactsAddedMessage() {
        return "RSPhoneBookContactsAddedStr";
    }
}
