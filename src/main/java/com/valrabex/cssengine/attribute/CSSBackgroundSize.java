/*
 * Parses a background-size value into width and height and copies them onto a CSSBackground
 * through setupToBackground; the other hooks do nothing.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackgroundSize implements ICSSAttribute, CSSBackgroundModifier {

	CSSDimension height = null;
	CSSDimension width = null;

	@Override
	public CSSBackgroundSize clone() {
		CSSBackgroundSize newBKG = new CSSBackgroundSize();
		newBKG.height = this.height;
		newBKG.width = this.width;

		return newBKG;
	}

	@Override
	public void override(ICSSAttribute other) {
		if (other instanceof CSSBackgroundSize) {
			CSSBackgroundSize background = (CSSBackgroundSize) other;
			// Overwrites both dimensions of other, even with null, when other is also a
			// CSSBackgroundSize.
			background.width = this.width;
			background.height = this.height;
		}
	}

	@Override
	public void setupValue(String value) {
		// Parts past the second are ignored, and a whitespace-only value leaves both fields as
		// they were.
		String [] values = value.split("\\s+");
		if(values.length==0)return;
		width = new CSSDimension(); 
		width.setupValue(values[0]);
		if(values.length>1){
			height= new CSSDimension();
			height.setupValue(values[1]);
		}
		// A single value such as "100px" makes height the same object as width.
		if(height==null)height = width; 
		
	}

	@Override
	public void applyTo(CSSStyle css, View v) { 
	}

	@Override
	public void setupToBackground(CSSBackground bkg) {
		if(bkg==null)return;
		bkg.setWidth(width);
		bkg.setHeight(height);
	}

	@Override
	public void adjustLayout(View v, CSSStyle css) {
	}

	@Override
	public void adjustMeasure(View v, CSSMeasureParams params) {
	}
}
