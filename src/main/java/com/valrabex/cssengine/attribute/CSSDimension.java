/*
 * Parses a length into a CSSUnitValue of number and unit. Subclasses such as CSSWidth read
 * unitValue when applied or measured; this base class leaves views unchanged.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Locale;

/**
 * A length such as "12px", "50%", "1.5em" or a plain number; subclasses give it a meaning.
 */
public class CSSDimension implements ICSSAttribute {

    /**
     * Zero with an unknown unit until setupValue runs.
     */
    public CSSUnitValue unitValue = new CSSUnitValue(0, CSSDimensionType.UNKNOWN);

    /**
     * Throws NumberFormatException when the number is not readable, e.g. "auto".
     */
    @Override
    public void setupValue(String value) {
        String number = value.trim().toLowerCase(Locale.US);
        CSSDimensionType type = CSSDimensionType.UNKNOWN;
        // The first unit in enum order whose suffix ends the text is taken, and UNKNOWN is never
        // tested. If no suffix matches, the type stays UNKNOWN.
        for (CSSDimensionType unit : CSSDimensionType.values()) {
            if (unit != CSSDimensionType.UNKNOWN && number.endsWith(unit.suffix)) {
                type = unit;
                break;
            }
        }
        // Removes the matched suffix and surrounding spaces, so whatever remains must parse as a
        // float. Otherwise Float.parseFloat throws NumberFormatException, which the parser
        // catches.
        number = number.substring(0, number.length() - type.suffix.length()).trim();
        unitValue = new CSSUnitValue(Float.parseFloat(number), type);
    }

    @Override
    public CSSDimension clone() {
        CSSDimension dimension = new CSSDimension();
        // The copy gets its own unit value, so later overrides on one attribute do not reach the
        // other.
        dimension.unitValue = unitValue.clone();
        return dimension;
    }

    @Override
    public void override(ICSSAttribute other) {
        // The other attribute receives a copy of this value, and attributes of other types are
        // left unchanged.
        if (other instanceof CSSDimension) {
            ((CSSDimension) other).unitValue = unitValue.clone();
        }
    }

    @Override
    public void applyTo(CSSStyle css, View v) {
    }

    @Override
    public void adjustLayout(View v, CSSStyle css) {
    }

    @Override
    public void adjustMeasure(View v, CSSMeasureParams params) {
    }
}
