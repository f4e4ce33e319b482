/*
 * Places each child by its CSS style. In onMeasure each child's style comes from the engine and
 * adjusts the child's size, then the child is measured and the style's adjustLayout stores its
 * bounds, starting at the lowest bottom reached so far so that children stack downward. onLayout
 * only applies those stored bounds, so it relies on a measure pass having run first. The layout's
 * own minimum size is raised to cover the children, its own style's extent and the available
 * space.
 */
package com.valrabex.cssengine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.R;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.States;

public class CSSLayout extends ViewGroup
{
    private CSSStyle cssStyle = null;
    /**
     * Passed to the style lookups in onMeasure and onLayout; it stays null until setEngine is
     * called.
     */
    private CSSEngine engine = null;

    /**
     * Reads no XML attributes, unlike the other two constructors.
     */
    public CSSLayout(Context context)
    {
        super(context);
    }

    public CSSLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CSSLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setEngine(CSSEngine engine)
    {
        this.engine = engine;
    }

    private void init(Context context, AttributeSet attrs)
    {
        // The TypedArray is read and then recycled before init returns.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CSSLayout, 0, 0);
        String rules = styledAttributes.getString(0);
        if (rules != null)
        {
            String[] rulesArray = rules.split(" ");
        }
        styledAttributes.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // Every child is given this layout's LayoutParams, so the MarginLayoutParams check in
        // onMeasure matches for added children. Margins the child already has are kept.
        params = params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params) : new LayoutParams(params);

        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getSize ignores the spec mode, so the same size is used whether the mode is EXACTLY,
        // AT_MOST or UNSPECIFIED.
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int availableWidth  = MeasureSpec.getSize(widthMeasureSpec);

        int totalHeight = 0;
        int totalWidth = 0;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            CSSStyle style = CSSUtil.getStyleForView(engine, child);

            CSSMeasureParams measureParams = new CSSMeasureParams(availableWidth, availableHeight);
            // Starts from the size of the child's previous measure pass, which is zero before its
            // first one.
            measureParams.childHeight = child.getMeasuredHeight();
            measureParams.childWidth = child.getMeasuredWidth();

            // Measuring applies only the default state's attributes.
            style.adjustMeasure(States.Default.stateName, child, measureParams);

            // combined measured state bits of the child, used as the mode of both specs
            int measuredSpecMode = child.getMeasuredWidth() & ~0xffffff | child.getMeasuredHeight() >> 16 & ~0xff;
            child.setMinimumWidth(measureParams.childWidth);
            child.setMinimumHeight(measureParams.childHeight);

            int measuredWidth = measureParams.childWidth;
            int measuredHeight = measureParams.childHeight;

            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Margins widen the spec: for a width of 100 with left and right margins of 8, the
            // child is measured with a width of 116.
            if (lp instanceof MarginLayoutParams)
            {
                final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                measuredWidth += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                measuredHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            }
            int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, measuredSpecMode);
            int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, measuredSpecMode);

            child.measure(widthSpec, heightSpec);

            Rect parent = new Rect(0, 0, availableWidth, availableHeight);
            // Passing totalHeight as the next top puts the child below the lowest bottom so far,
            // unless its attributes move it: a first child 40 high ends at 40, so the next starts
            // there.
            style.adjustLayout(States.Default.stateName, child, parent, child.getMeasuredWidth(), child.getMeasuredHeight(), totalHeight);

            int childHeightOccupied = style.bottom;
            // Height so far is the greatest bottom of any child; width is the greatest right edge
            // in the same way.
            totalHeight = (totalHeight < childHeightOccupied) ? childHeightOccupied : totalHeight;

            int childWidthOccupied = style.right;
            totalWidth = (totalWidth < childWidthOccupied) ? childWidthOccupied : totalWidth;
        }
        CSSStyle defaultStyle = CSSUtil.getStyleForView(engine, this);
        // Each dimension takes the largest of the children's extent, this layout's own style
        // extent and the available size: children reaching 300 in an available 500 give 500.
        totalHeight = Math.max(Math.max(totalHeight, defaultStyle.bottom - defaultStyle.top), availableHeight);
        totalWidth = Math.max(Math.max(totalWidth, defaultStyle.right - defaultStyle.left), availableWidth);
        setMinimumHeight(totalHeight);
        setMinimumWidth(totalWidth);

        // View.onMeasure uses the minimum size set above only when the spec mode is UNSPECIFIED;
        // otherwise the spec size wins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        // Children without params fill the width and wrap their content in height.
        return new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The bounds come from the child's style as adjustLayout set them during onMeasure; the l,
        // t, r and b arguments are not used.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CSSStyle style = CSSUtil.getStyleForView(engine, child);
            child.layout(style.left, style.top, style.right, style.bottom);
        }
    }

    /**
     * Margin params that can also carry a CSSStyle through setStyle.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        private CSSStyle       style;

        public LayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source)
        {
            super(source);
        }

        public CSSStyle getStyle()
        {
            return style;
        }

        public void setStyle(CSSStyle style)
        {
            this.style = style;
        }
    }

    public CSSStyle getCssStyle()
    {
        return cssStyle;
    }

    public void setCssStyle(CSSStyle cssStyle)
    {
        this.cssStyle = cssStyle;
    }
}
