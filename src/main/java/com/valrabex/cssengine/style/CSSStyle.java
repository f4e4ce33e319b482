package com.valrabex.cssengine.style;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.attribute.CSSMarginAttribute;
import com.valrabex.cssengine.attribute.CSSPaddingAttribute;
import com.valrabex.cssengine.attribute.ICSSInheritableAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds attribute sets keyed by state name, plus the layout box that attributes read and adjust.
 */
public class CSSStyle
{
    public int positioning = 0;

    /**
     * Set by adjustLayout and then changed by the attributes; left, top, right and bottom are the
     * box the child is laid out in.
     */
    public int parentLeft, parentTop, parentRight, parentBottom;
    public int elementWidth, elementHeight;
    public int left, top, right, bottom;

    public final HashMap<String, Set<ICSSAttribute>> stateAttributes = new HashMap<>();

    /** Applies CSS attribute to the style, for the given state
     * @param state the state to apply attribute to
     * @param attribute the attribute
     */
    public void addAttribute(String state, ICSSAttribute attribute)
    {
        Set<ICSSAttribute> attributes = stateAttributes.get(state);
        if (attributes != null)
        {
            for (ICSSAttribute existing : attributes)
            {
                // At most one attribute of each class, and of each side for paddings and margins,
                // is kept per state. A second one of the same class and side is passed the stored
                // instance through override and is not added itself.
                if (attribute.getClass().equals(existing.getClass()) && side(attribute) == side(existing))
                {
                    attribute.override(existing);
                    return;
                }
            }
            attributes.add(attribute.clone());
        }
        else
        {
            // Kept in the order added, so a side's padding or margin applies after an earlier one
            // for all sides, as the rules cascade.
            attributes = new LinkedHashSet<>();
            stateAttributes.put(state, attributes);
            attributes.add(attribute.clone());
        }
    }

    /** The side a padding or margin attribute sets; null for any other attribute. */
    private static Object side(ICSSAttribute attribute)
    {
        if (attribute instanceof CSSPaddingAttribute)
        {
            return ((CSSPaddingAttribute) attribute).paddingType;
        }
        return attribute instanceof CSSMarginAttribute ? ((CSSMarginAttribute) attribute).marginType : null;
    }

    /** Applies the style to the view, depending on what is defined for the corresponding layout states
     * @param view the corresponding view to apply the style to
     */
    public void apply(View view)
    {
        if (view == null)
        {
            return;
        }
        // Default attributes go first, then active ones on top. The background read after each
        // step shows whether the active state replaced it.
        applyAttributes(stateAttributes.get(States.Default.stateName), view);
        Drawable defaultDrawable = view.getBackground();

        applyAttributes(stateAttributes.get(States.Active.stateName), view);
        Drawable activeDrawable = view.getBackground();

        // A pressed/default state list is built only when the active attributes changed the
        // background; otherwise the default background stays.
        if (activeDrawable != defaultDrawable)
        {
            StateListDrawable drawable = new StateListDrawable();
            // The view still holds the active background here. The wildcard goes last because
            // StateListDrawable takes the first matching entry, and a wildcard matches every
            // state.
            drawable.addState(new int[] {android.R.attr.state_pressed}, view.getBackground());
            drawable.addState(StateSet.WILD_CARD, defaultDrawable);
            CSSUtil.setViewBackground(view, drawable);
        }
    }

    /** Applies all attributes to given view
     * @param attributes attributes to apply
     * @param view      the view to apply attributes to
     */
    private void applyAttributes(final Set<ICSSAttribute> attributes, final View view)
    {
        if (attributes != null)
        {
            for (ICSSAttribute attribute : attributes)
            {
                attribute.applyTo(this, view);
                // Inheritable attributes are applied to every descendant as well, not only to the
                // view itself.
                if (attribute instanceof ICSSInheritableAttribute)
                {
                    applyAttributeToEveryChild(attribute, view);
                }
            }
        }
    }

    /**
     * Applies attributes to every child of the view recursively
     *
     * @param attribute the attributes to apply
     * @param view      the root view to process
     */
    private void applyAttributeToEveryChild(ICSSAttribute attribute, View view)
    {
        // Recurses as deep as the view tree; views that are not groups end the recursion.
        if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                final View child = group.getChildAt(i);
                attribute.applyTo(this, child);
                applyAttributeToEveryChild(attribute, child);
            }
        }
    }

    /** Adjust measure of child view using the attribute, for the given state
     * @param state the layout state
     * @param view  the view the style is applied to
     * @param measureParams measure parameters
     */
    public void adjustMeasure(String state, View view, CSSMeasureParams measureParams)
    {
        Set<ICSSAttribute> attributes = stateAttributes.get(state);
        if (attributes != null)
        {
            for (ICSSAttribute attribute : attributes)
            {
                attribute.adjustMeasure(view, measureParams);
            }
        }
    }

    /** Adjusts layout of this style, using measure and layout infos
     * @param state the layout state
     * @param view  the view this style is applied to
     * @param parent position and size of the parent view to adjust this style against
     * @param width of the item
     * @param height of the item
     * @param nextUniformTop the next top position
     */
    public void adjustLayout(String state, View view, Rect parent, int width, int height, int nextUniformTop)
    {
        parentLeft = parent.left;
        parentTop = parent.top;
        parentRight = parent.right;
        parentBottom = parent.bottom;
        elementWidth = width;
        elementHeight = height;

        // The box starts at the parent's left edge and at nextUniformTop. For example, top 40,
        // width 100 and height 20 give right 100 and bottom 60 before the attributes move it.
        left = parentLeft;
        top = nextUniformTop;
        right = left + width;
        bottom = top + height;

        Set<ICSSAttribute> attributes = stateAttributes.get(state);
        if (attributes != null)
        {
            // Attributes run in the order they were first added, so of two that change the same
            // fields the later one wins.
            for (ICSSAttribute attribute : attributes)
            {
                attribute.adjustLayout(view, this);
            }
        }
    }
}
