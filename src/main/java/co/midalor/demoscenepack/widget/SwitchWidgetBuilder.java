/*
 * Builds a platform Switch view for the "switch" tag.
 */
package co.midalor.demoscenepack.widget;

import android.content.Context;
import android.os.Build;
import android.widget.Switch;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

public class SwitchWidgetBuilder extends AbsPConcreteViewBuilder<Switch> {

	public static final String PEGASUS_XML_TAG_NAME = "switch";

	@Override
	protected Switch createNewView(Context ctx) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new Switch(ctx);
		} else {
			// Switch exists only from Ice Cream Sandwich on, so older platforms get null here
			// instead of a view.
			return null;
		}
	}

}
