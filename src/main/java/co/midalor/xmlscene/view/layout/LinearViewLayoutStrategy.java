/*
 * Reads a spacing string such as "vertical 8" and lays out the built child views of a container
 * with that orientation and spacing. The constructor parses the string once, and apply() converts
 * the dp spacing to pixels on each call. For a PCustomLayout, each child is placed by cumulative
 * margins, so it sits after the size and offset of the child before it. For any other ViewGroup,
 * every child gets the spacing as its leading margin, and the last child also gets it as its
 * trailing margin. A LinearLayout container is also given the parsed orientation.
 */
package co.midalor.xmlscene.view.layout;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearViewLayoutStrategy implements IViewLayoutStrategy {

    /**
     * Splits on a single space only, so "vertical  8" with two spaces yields an empty second
     * token, and the spacing stays 0.
     */
    private static final String ATTRIBUTES_SEPARATOR = " ";

    /**
     * Stays true for a null or blank string; otherwise any first token other than "vertical" in
     * any case, such as "horizontal" or "row", makes it false.
     */
    protected boolean isVertical = true;

    /**
     * Spacing in dp as parsed; apply() converts it to pixels.
     */
    private int childMargins = 0;

    public LinearViewLayoutStrategy(String layoutAttributes) {
        if (layoutAttributes == null) {
            return;
        }
        layoutAttributes = layoutAttributes.trim();
        if (TextUtils.isEmpty(layoutAttributes)) {
            return;
        }
        String[] attributes = layoutAttributes.split(ATTRIBUTES_SEPARATOR);
        if (attributes.length > 0) {
            isVertical = "vertical".equalsIgnoreCase(attributes[0]);
        }
        if (attributes.length > 1) {
            // Takes the leading signed digits of the second token, so "12dp" gives 12 and "-4"
            // gives -4; a token without them, such as "dp", keeps 0.
            Pattern pattern = Pattern.compile("[-+]?[0-9]+");
            Matcher matcher = pattern.matcher(attributes[1]);
            if (matcher.lookingAt()) {
                childMargins = Integer.parseInt(matcher.group());
            }
        }
    }

    @Override
    public void apply(View v, List<BuildingResult> children) {
        // For example, 8 dp at density 2.0 gives 16 px; the int cast truncates, so 5 dp at density
        // 1.5 gives 7 rather than 7.5.
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, childMargins, v.getContext().getResources().getDisplayMetrics());
        if (v instanceof ViewGroup) {
            // PCustomLayout is tested before the general ViewGroup branch because it is also a
            // ViewGroup; it gets cumulative offsets instead of plain spacing margins.
            if (v instanceof PCustomLayout) {
                processLayout((PCustomLayout) v, children, margins);
            } else {
                processLayout((ViewGroup) v, children, margins);
            }
            // Only a LinearLayout gets the orientation; other containers rely on the margins
            // alone.
            if (v instanceof LinearLayout) {
                ((LinearLayout) v).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        }
    }

    private void processLayout(PCustomLayout v, List<BuildingResult> children, int margin) {
        if (children != null) {
            View previousChild = null;
            // Counts only the children actually placed, so a skipped null entry does not shift the
            // index of the next child.
            int i = 0;
            for (BuildingResult result : children) {
                if (result != null && result.builder != null) {
                    View child = result.view;
                    if (child != null) {
                        setupChildParams(previousChild, child, i, isVertical, margin);
                        previousChild = result.view;
                        i++;
                    }
                }
            }
        }
    }

    private void processLayout(ViewGroup v, List<BuildingResult> children, int margins) {
        // The children list must hold at least getChildCount() entries in the same order as the
        // container's children, because each position is read from it by index.
        final int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            boolean isLast = i == count - 1;
            View child = children.get(i).view;
            setupChild(child, margins, i, isLast);
        }
        v.invalidate();
    }

    private void setupChild(View child, int margins, int index, boolean isLast) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            setupChildParams((LinearLayout.LayoutParams) lp, margins, isLast);
            child.postInvalidate();
        }
    }

    private void setupChildParams(LinearLayout.LayoutParams params, int margins, boolean isLast) {
        if (isVertical) {
            params.topMargin = margins;
            // For example, with vertical spacing of 16 px and three children, each child gets
            // topMargin 16 and the third also gets bottomMargin 16.
            if (isLast) {
                params.bottomMargin = margins;
            }
        } else {
            params.leftMargin = margins;
            if (isLast) {
                params.rightMargin = margins;
            }
        }
    }

    /**
     * Positions each child after the previous one: offset = previous size + previous leading
     * margin + spacing. For example, previous height 100 with topMargin 16 and spacing 16 gives
     * topMargin 132. Sizes are read as pixel values from the layout params, or measured when the
     * params hold wrap-content or match-parent.
     */
    private static void setupChildParams(View previousChild, View child, int index, boolean vertical, int childMargins) {
        // The child's params must be PCustomLayout.LayoutParams or null; the cast throws for any
        // other params type.
        PCustomLayout.LayoutParams layoutParams = (PCustomLayout.LayoutParams) child.getLayoutParams();
        if (layoutParams == null) {
            // A child with no params gets wrap-content params here, and setLayoutParams below
            // attaches them.
            layoutParams = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int offsetY = 0, offsetX = 0;
        if (index > 0 && previousChild != null) {
            // These params are non-null because the previous child's own pass ended with
            // setLayoutParams.
            PCustomLayout.LayoutParams previousChildLayoutParams = (PCustomLayout.LayoutParams) previousChild.getLayoutParams();
            offsetY = resolvedSize(previousChild, previousChildLayoutParams.height, true) + previousChildLayoutParams.topMargin;
            offsetX = resolvedSize(previousChild, previousChildLayoutParams.width, false) + previousChildLayoutParams.leftMargin;
        }
        // Only the margin along the orientation is overwritten; the other axis keeps whatever
        // margin the params already had.
        if (vertical) {
            layoutParams.topMargin = offsetY + childMargins;
        } else {
            layoutParams.leftMargin = offsetX + childMargins;
        }
        child.setLayoutParams(layoutParams);
    }

    private static int resolvedSize(View view, int size, boolean vertical) {
        // A value of 0 or more is an exact pixel size; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // fall through and are measured with no constraint on either axis.
        if (size >= 0) {
            return size;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return vertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }
}
