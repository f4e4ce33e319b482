/*
 * Reads a text shadow offset given as a pair in braces and applies it as the shadow of a TextView,
 * which is either the built view itself or the one inside an ITextViewContainer. setupValue parses
 * the two offsets once. apply later converts them to dips with the view's context, records them in
 * the building result's properties and sets the shadow, reusing any shadowColor already stored
 * there.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PTextShadowOffsetAttribute implements IXMLSceneAttribute {

	/**
	 * Horizontal offset, parsed as a WIDTH dimension. It and offsetY stay null, or keep earlier
	 * values, when setupValue gets empty text or no parseable pair, and then applyShadowOffset
	 * changes nothing.
	 */
	private PSizeDimension offsetX;
	private PSizeDimension offsetY;

	@Override
	public void setupValue(String str) {
		if (!TextUtils.isEmpty(str)) {
			Pair<String, String> parseStringPairInBraces = AttrUtil.parseStringPairInBraces(str);
			if (parseStringPairInBraces != null) {
				offsetX = new PSizeDimension(AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, parseStringPairInBraces.first));
				offsetY = new PSizeDimension(AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, parseStringPairInBraces.second));
			}
		}
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult != null) {
			TextView view = null;
			if (buildingResult.view instanceof TextView) {
				view = (TextView) buildingResult.view;
			} else if (buildingResult.view instanceof ITextViewContainer) {
				view = ((ITextViewContainer) buildingResult.view).getTextView();
			}
			applyShadowOffset(view, buildingResult);
		}
	}

	@SuppressWarnings("static-method")
	private void applyShadowOffset(TextView textView, BuildingResult<?> buildingResult) {
		if (textView == null || offsetX == null || offsetY == null) {
			return;
		}
		// The color must already be in properties, as an Integer, when this runs; otherwise the
		// shadow is drawn with color 0.
		int shadowColor = (buildingResult.properties.containsKey("shadowColor")) ? (Integer) buildingResult.properties.get("shadowColor") : 0;
		Float dipValueX = offsetX.getDipValue(textView.getContext());
		buildingResult.properties.put("shadowOffsetX", dipValueX.floatValue());
		Float dipValueY = offsetY.getDipValue(textView.getContext());
		buildingResult.properties.put("shadowOffsetY", dipValueY.floatValue());

		// The tiny positive blur radius keeps the shadow layer in place, since a zero radius
		// removes it.
		textView.setShadowLayer(0.01f, dipValueX, dipValueY, shadowColor);
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder concreteViewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {
		//do nothing
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder xmlSceneViewBuilder) {
		//do nothing
	}
}
