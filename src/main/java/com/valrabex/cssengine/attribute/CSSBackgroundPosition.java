/*
 * Parses a background-position value into x and y dimensions and copies them onto a CSSBackground
 * through setupToBackground. applyTo and the layout hooks do nothing.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackgroundPosition implements ICSSAttribute, CSSBackgroundModifier {

	CSSDimension x = null;
	CSSDimension y = null;

	@Override
	public CSSBackgroundPosition clone() {
		CSSBackgroundPosition newBKG = new CSSBackgroundPosition();
		newBKG.x = this.x;
		newBKG.y = this.y;

		return newBKG;
	}

	@Override
	public void override(ICSSAttribute other) {
		if (other instanceof CSSBackgroundPosition) {
			CSSBackgroundPosition background = (CSSBackgroundPosition) other;
			// Overwrites both coordinates of other, even with null.
			background.x = this.x;
			background.y = this.y;
		}
	}

	@Override
	public void setupValue(String key) {
		// Only the first two whitespace-separated parts are used; a whitespace-only value splits
		// to nothing and leaves x and y as they were.
		String[] values = key.split("\\s+");
		if(values.length==0)return;
		x = new CSSDimension(); 
		x.setupValue(values[0]);
		if(values.length>1){
			y = new CSSDimension();
			y.setupValue(values[1]);
		}
		// With one value, a percentage x gets a y of 50%, e.g. "25%" gives 25% and 50%; any other
		// unit makes y the same object as x.
		if(y==null&&x.unitValue.unitType==CSSDimensionType.PERCENT){
			y = new CSSDimension();
			y.setupValue("50%");
		}else if(y==null) y = x; 
	}

	@Override
	public void applyTo(CSSStyle css, View v) {
	}

	@Override
	public void setupToBackground(CSSBackground bkg) {
		if(bkg==null)return;
		bkg.setPositionX(x);
		bkg.setPositionY(y);
	}

	@Override
	public void adjustLayout(View v, CSSStyle css) {
	}

	@Override
	public void adjustMeasure(View v, CSSMeasureParams params) {
	}
}
