/*
 * A relative-layout builder that centres every child in its parent: before handing the children to
 * the base builder, it adds a centre-in-parent rule attribute to each child builder.
 */
package co.midalor.demoscenepack.widget;

import android.widget.RelativeLayout;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PRelativeLayoutRuleAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;

import java.util.Collection;

public class ModalWindowWidgetBuilder extends PRelativeLayoutBuilder {

	public static final String PEGASUS_XML_TAG_NAME = "modal-window-widget";

	@Override
	public IXMLSceneConcreteViewBuilder<PCustomLayout> addChildViewBuilders(Collection<XMLSceneViewBuilder> childBuilders) {
		for (XMLSceneViewBuilder b : childBuilders) {
			// A new attribute is made for each child so that no two builders share one instance,
			// and every builder already carries the rule when the collection reaches the base
			// class.
			IXMLSceneAttribute a = new PRelativeLayoutRuleAttribute();
			a.setupValue(Integer.toString(RelativeLayout.CENTER_IN_PARENT));
			b.addAttribute(a);
		}
		return super.addChildViewBuilders(childBuilders);
	}
}
