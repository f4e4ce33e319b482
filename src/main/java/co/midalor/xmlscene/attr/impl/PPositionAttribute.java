/*
 * Positions a view within its parent according to one of four names from the markup. setupValue
 * parses the name case-sensitively, falling back to left for empty or unknown names.
 * apply(BuildingResult) sets gravity for LinearLayout parameters or adds a parent-alignment rule
 * for PCustomLayout parameters, leaving other parameter types alone.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

@SuppressWarnings("UnusedDeclaration")
public class PPositionAttribute implements IXMLSceneAttribute {
	private Position position;

	@Override
	public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

	}

	@Override
	public void setupValue(String value) {
		if (TextUtils.isEmpty(value)) {
			position = Position.left;
			return;
		}
		try {
			// Enum names are lower case, so "Top" is not recognised and becomes left.
			position = Position.valueOf(value);
		} catch (IllegalArgumentException ex) {
			position = Position.left;
		}
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null || buildingResult.view == null) {
			return;
		}
		ViewGroup.LayoutParams params = buildingResult.view.getLayoutParams();
		if (params == null) {
			return;
		}
		if (params instanceof LinearLayout.LayoutParams) {
			applyPosition((LinearLayout.LayoutParams) params);
		} else if (params instanceof PCustomLayout.LayoutParams) {
			applyPosition((PCustomLayout.LayoutParams) params);
		}
		// The layout parameters were changed in place, so a new layout pass is requested for them
		// to take effect.
		buildingResult.view.requestLayout();
		buildingResult.view.invalidate();
	}

	private void applyPosition(PCustomLayout.LayoutParams params) {
		switch (position) {
			case top:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case bottom:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case left:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case right:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
		}
	}

	private void applyPosition(LinearLayout.LayoutParams params) {
		switch (position) {
			case top:
				// This is the child's layout gravity, and it replaces whatever gravity the
				// parameters held.
				params.gravity = Gravity.TOP;
				break;
			case bottom:
				params.gravity = Gravity.BOTTOM;
				break;
			case left:
				params.gravity = Gravity.LEFT;
				break;
			case right:
				params.gravity = Gravity.RIGHT;
				break;
		}
	}

	enum Position {
		left,
		right,
		top,
		bottom
	}
}
