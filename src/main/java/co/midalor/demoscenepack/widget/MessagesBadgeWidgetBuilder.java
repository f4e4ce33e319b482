/*
 * Declares the XML tag name for a widget builder that inherits all its behaviour from its base
 * builder.
 */
package co.midalor.demoscenepack.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class MessagesBadgeWidgetBuilder extends AbsPWidgetBuilder {
	
	public static final String PEGASUS_XML_TAG_NAME = "messages-badge-widget";
}
