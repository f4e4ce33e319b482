package co.midalor.xmlscene.attr.dimention;

/**
 * A scene dimension: a plain value, a percentage of the parent, or an offset from the parent's
 * size (written "@N").
 */
public class PDimension {
    public enum DimensionType {
        WIDTH, HEIGHT
    }

    public final DimensionType type;
    public float value;
    public boolean isPercent;
    public boolean basedOnParentSize;

    public PDimension(DimensionType type) {
        this(type, 0);
    }

    public PDimension(DimensionType type, float value) {
        this(type, value, false);
    }

    public PDimension(DimensionType type, float value, boolean isPercent) {
        this(type, value, isPercent, false);
    }

    public PDimension(DimensionType type, float value, boolean isPercent, boolean basedOnParentSize) {
        this.type = type;
        this.value = value;
        this.isPercent = isPercent;
        this.basedOnParentSize = basedOnParentSize;
    }

    public PDimension(PDimension dimension) {
        this(dimension.type, dimension.value, dimension.isPercent, dimension.basedOnParentSize);
    }

    /**
     * Resolves the value against the parent's: 50% of 200 is 100, "@-20" of 200 is 180.
     */
    public float getValue(float parentValue) {
        if (isPercent) {
            return getPercentageValue(parentValue);
        }
        if (basedOnParentSize) {
            return parentValue + value;
        }
        return value;
    }

    protected float getPercentageValue(float parentSize) {
        return parentSize * value / 100f;
    }
}
