/*
 * Positions a built view by left and top margins parsed from a pair in braces. setupValue stores
 * the two dimensions. apply replaces the view's layout params with PCustomLayout.LayoutParams and
 * sizes each margin against the parent builder's width or height. It then converts the margin to
 * pixels, either by screen density or by a fixed-height scale of the shorter screen side, as
 * chosen through XMLSceneUtils.scaleMode.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

public class PViewPositionAttribute implements IXMLSceneAttribute {

	private PDimension marginLeft;
	private PDimension marginTop;


	@Override
	public void setupValue(String str) {
		// When AttrUtil returns no pair, both margins keep their earlier values, and apply does
		// nothing if they were never set.
		Pair<String, String> parseStringPairInBraces = AttrUtil.parseStringPairInBraces(str);
		if (parseStringPairInBraces != null) {
			marginLeft = AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, parseStringPairInBraces.first);
			marginTop = AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, parseStringPairInBraces.second);
		}
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult != null && buildingResult.view != null && marginLeft != null && marginTop != null) {
			final ViewGroup.MarginLayoutParams lp;
			final ViewGroup.LayoutParams layoutParams = buildingResult.view.getLayoutParams();
			// Existing margins or sizes are copied into the new params; a view with no params gets
			// WRAP_CONTENT in both directions.
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				lp = new PCustomLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
			} else if (layoutParams == null) {
				lp = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				lp = new PCustomLayout.LayoutParams(layoutParams);
			}


			// The margins are written into lp after it is attached, so the view's own params
			// object receives them.
			buildingResult.view.setLayoutParams(lp);

			final IXMLSceneConcreteViewBuilder builder = buildingResult.builder;
			// A missing builder or parent leaves 0 as the reference size passed to getValue.
			float parentWidth = 0f;
			float parentHeight = 0f;
			if (builder != null) {
				final IXMLSceneConcreteViewBuilder parentBuilder = builder.getParentBuilder();
				if (parentBuilder != null) {
					parentWidth = parentBuilder.getWidth().value;
					parentHeight = parentBuilder.getHeight().value;
				}
			}
			final DisplayMetrics displayMetrics = buildingResult.view.getContext().getResources().getDisplayMetrics();
			if (XMLSceneUtils.scaleMode == XMLSceneUtils.ScaleMode.DIPS) {
				// For example a 20 dip margin at density 2 becomes 40 pixels; the int conversion
				// drops any fraction.
				lp.leftMargin = Float.valueOf((marginLeft.getValue(parentWidth) * displayMetrics.density)).intValue();
				lp.topMargin = Float.valueOf((marginTop.getValue(parentHeight) * displayMetrics.density)).intValue();
			} else {
				// scale by the shorter screen side
				if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
					// With a portrait screen 1080 wide and fixedScaleHeight 360, the factor is 3
					// and a margin of 20 becomes 60 pixels.
					lp.leftMargin = (int) (marginLeft.getValue(parentWidth) * ((float) displayMetrics.widthPixels / XMLSceneUtils.fixedScaleHeight));
					lp.topMargin = (int) (marginTop.getValue(parentHeight) * ((float) displayMetrics.widthPixels / XMLSceneUtils.fixedScaleHeight));
				} else {
					lp.leftMargin = (int) (marginLeft.getValue(parentWidth) * ((float) displayMetrics.heightPixels / XMLSceneUtils.fixedScaleHeight));
					lp.topMargin = (int) (marginTop.getValue(parentHeight) * ((float) displayMetrics.heightPixels / XMLSceneUtils.fixedScaleHeight));
				}
			}
		}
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
