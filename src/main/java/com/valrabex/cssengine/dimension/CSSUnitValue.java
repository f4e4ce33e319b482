package com.valrabex.cssengine.dimension;

/**
 * A number with its unit, e.g. 12px, 50% or 1.5em.
 */
public class CSSUnitValue {
    public final float value;
    public final CSSDimensionType unitType;

    public CSSUnitValue(float value, CSSDimensionType unitType) {
        this.value = value;
        this.unitType = unitType;
    }

    /**
     * Percent and em are taken of base: 50% of 300 is 150 and 1.5em of 14 is 21. Pixels and plain
     * numbers stand as they are.
     */
    public float calcValue(float base) {
        switch (unitType) {
            case PERCENT:
                return base * value / 100f;
            case EM:
                return base * value;
            default:
                return value;
        }
    }

    @Override
    public CSSUnitValue clone() {
        return new CSSUnitValue(value, unitType);
    }
}
