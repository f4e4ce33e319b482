package co.midalor.xmlscene.attr.autoresize_mask;

import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.view.BuildingResult;

/**
 * Listens to the parent's layout and moves or resizes the built view by the mask: the change of
 * the parent's width (height) is shared equally by the flexible left margin, width and right
 * margin (top margin, height, bottom margin). The view's first margins and size, against the
 * parent's first size, are the reference, so repeated layouts do not add up.
 */
public class OnAutoresizeLayoutListener implements View.OnLayoutChangeListener {
    private final BuildingResult buildingResult;
    private final int maskBitmap;
    private int referenceWidth = -1;
    private int referenceHeight = -1;
    private int left, top, width, height;
    private boolean layoutWasChanged;

    public OnAutoresizeLayoutListener(BuildingResult buildingResult, int maskBitmap) {
        this.buildingResult = buildingResult;
        this.maskBitmap = maskBitmap;
    }

    /**
     * True once after a layout that changed the view's params.
     */
    public boolean isLayoutWasChanged() {
        boolean changed = layoutWasChanged;
        layoutWasChanged = false;
        return changed;
    }

    @Override
    public void onLayoutChange(View parent, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        View view = buildingResult.view;
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (referenceWidth < 0) {
            // The parent's first size: the one it had before, else the size it was built with.
            ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
            referenceWidth = oldR - oldL > 0 ? oldR - oldL : parentParams != null && parentParams.width > 0 ? parentParams.width : r - l;
            referenceHeight = oldB - oldT > 0 ? oldB - oldT : parentParams != null && parentParams.height > 0 ? parentParams.height : b - t;
            left = params.leftMargin;
            top = params.topMargin;
            width = params.width;
            height = params.height;
        }
        int[] horizontal = share(r - l - referenceWidth, left, width,
                AutoresizingMask.FlexibleLeftMargin, AutoresizingMask.FlexibleWidth, AutoresizingMask.FlexibleRightMargin);
        int[] vertical = share(b - t - referenceHeight, top, height,
                AutoresizingMask.FlexibleTopMargin, AutoresizingMask.FlexibleHeight, AutoresizingMask.FlexibleBottomMargin);
        if (params.leftMargin != horizontal[0] || params.width != horizontal[1]
                || params.topMargin != vertical[0] || params.height != vertical[1]) {
            params.leftMargin = horizontal[0];
            params.width = horizontal[1];
            params.topMargin = vertical[0];
            params.height = vertical[1];
            view.setLayoutParams(params);
            layoutWasChanged = true;
        }
    }

    private int[] share(int delta, int start, int size, AutoresizingMask flexibleStart, AutoresizingMask flexibleSize,
                        AutoresizingMask flexibleEnd) {
        // A size below zero is MATCH_PARENT or WRAP_CONTENT and is never resized.
        boolean sizeFlexible = flexibleSize.isSet(maskBitmap) && size >= 0;
        int parts = (flexibleStart.isSet(maskBitmap) ? 1 : 0) + (sizeFlexible ? 1 : 0) + (flexibleEnd.isSet(maskBitmap) ? 1 : 0);
        if (parts == 0 || delta == 0) {
            return new int[]{start, size};
        }
        int part = delta / parts;
        return new int[]{flexibleStart.isSet(maskBitmap) ? start + part : start, sizeFlexible ? size + part : size};
    }
}
