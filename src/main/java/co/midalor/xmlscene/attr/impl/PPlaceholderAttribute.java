/*
 * Sets a text view's hint from the markup value. The value is resolved through the assets context
 * when apply(Context, XMLSceneViewBuilder) stored one, and used raw otherwise.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

@SuppressWarnings("UnusedDeclaration")
public class PPlaceholderAttribute implements IXMLSceneAttribute {
	private IAssetsContext assetsContext;
	private String hint;

	@Override
	public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		if (viewBuilder != null) {
			assetsContext = viewBuilder.getAssetsContext();
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

	}

	@Override
	public void setupValue(String value) {
		hint = value;
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null) {
			return;
		}
        TextView v = null;
        View baseView = buildingResult.view;
		if (baseView instanceof TextView) {
			v = (TextView) baseView;
		} else if (baseView instanceof ITextViewContainer) {
            v = ((ITextViewContainer)baseView).getTextView();
        }
        setupHint(v);
	}

	private void setupHint(TextView v) {
		if (v == null) {
			return;
		}
		// Without an assets context the raw value is shown, which also covers a null builder.
		if (assetsContext == null) {
			v.setHint(hint);
		} else {
			v.setHint(assetsContext.getString(v.getContext(), hint));
		}
	}
}
