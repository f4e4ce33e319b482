/*
 * Parses a space-separated list of autoresizing mask names into a bit set and, once the view is
 * built, ties that bit set to the parent's layout. apply first makes the view fill its parent when
 * there is no parent builder or when the parent sizes itself from its own parent. It then
 * registers two listeners on the parent view that share one OnAutoresizeLayoutListener. One is a
 * layout-change listener that forwards every parent layout change. The other is a one-shot
 * pre-draw listener that relays the parent when that listener reports a change.
 */
package co.midalor.xmlscene.attr.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.attr.autoresize_mask.AutoresizingMask;
import co.midalor.xmlscene.attr.autoresize_mask.OnAutoresizeLayoutListener;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 *
 * During layout process this attribute resizes the view according to {@link AutoresizingMask} flags
 */

public class PAutoresizingMaskAttribute implements IXMLScenePrioritizedAttribute {

    /**
     * Consecutive spaces produce empty tokens, which fall through to None.
     */
    public static final String AUTORESIZING_MASK_SEPARATOR = " ";
    private int maskBitmap = AutoresizingMask.None.maskFlag;

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.Low;
    }

    @Override
    public void setupValue(String value) {
        // An empty value keeps any bits from an earlier parse; a non-empty value resets them
        // first.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String[] aMasks = value.split(AUTORESIZING_MASK_SEPARATOR);
        maskBitmap = AutoresizingMask.None.maskFlag;
        for (String maskString : aMasks) {
            AutoresizingMask mask;
            try {
                // Exact, case-sensitive enum names are tried first; the lowercase aliases below
                // are tried only when that fails.
                mask = AutoresizingMask.valueOf(maskString);
            } catch (IllegalArgumentException ex) {
                if ("height".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleHeight;
                } else if ("width".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleWidth;
                } else if ("margin-right".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleLeftMargin;
                } else if ("margin-left".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleRightMargin;
                } else if ("margin-top".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleBottomMargin;
                } else if ("margin-bottom".equalsIgnoreCase(maskString)) {
                    mask = AutoresizingMask.FlexibleTopMargin;
                } else {
                    // Unknown tokens become None instead of aborting the whole list.
                    mask = AutoresizingMask.None;
                }
            }
            // Each token's flag is folded into the running bit set through setFlag.
            maskBitmap = mask.setFlag(maskBitmap);
        }
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // The builder is needed as well as the view, since the parent view and the parent builder
        // both come from it.
        if (buildingResult != null && buildingResult.view != null && buildingResult.builder != null) {
            View parentView = buildingResult.builder.getParentView();
            IXMLSceneConcreteViewBuilder parentBuilder = buildingResult.builder.getParentBuilder();

            // The view is forced to fill its parent when there is no parent builder (a top-level
            // view, with or without a parent view), or when the parent builder's width or height
            // depends on its own parent.
            if (parentBuilder == null || reliesOnParent(parentBuilder.getWidth()) || reliesOnParent(parentBuilder.getHeight())) {
                setupViewMatchParentSize(buildingResult);
            }

            // A view with no parent view gets only the match-parent sizing and no listeners.
            if (parentView != null) {
                setupOnLayoutChangeListener(buildingResult);
            }
        }
    }

    @SuppressLint("NewApi")
    private void setupOnLayoutChangeListener(BuildingResult buildingResult) {
        View parentView = buildingResult.builder.getParentView();
        // The mask is an int, so the listener keeps the value as it stands now and later calls to
        // setupValue do not reach it.
        OnAutoresizeLayoutListener layoutChangeListener = new OnAutoresizeLayoutListener(buildingResult, maskBitmap);
        ViewTreeObserver onViewTreeObserver = parentView.getViewTreeObserver();
        if (onViewTreeObserver != null) {
            // The pre-draw listener runs before the next draw; the layout-change listener below
            // fires on each later layout of the parent.
            onViewTreeObserver.addOnPreDrawListener(new MyOnPreDrawListener(parentView, layoutChangeListener));
        }
        parentView.addOnLayoutChangeListener(new MyOnLayoutChangeListener(layoutChangeListener));
    }

    private static boolean reliesOnParent(PSizeDimension dimension) {
        // True for percent sizes, parent-based sizes and negative plain values. For example, a
        // plain -1 relies on the parent while a plain 100 does not.
        return (dimension.value < 0 && !dimension.isPercent && !dimension.basedOnParentSize) || dimension.isPercent || dimension.basedOnParentSize;
    }

    /**
     * Non-positive sizes, including 0 and the wrap or match constants, become MATCH_PARENT;
     * positive fixed sizes are kept.
     */
    private static void setupViewMatchParentSize(BuildingResult buildingResult) {
        ViewGroup.LayoutParams params = buildingResult.view.getLayoutParams();
        if (params == null) {
            // Views without params get new PCustomLayout params that fill the parent in both
            // directions.
            params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if (params.width <= 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (params.height <= 0) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        // Params are set back even after being changed in place so that the view requests a new
        // layout.
        buildingResult.view.setLayoutParams(params);
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    /**
     * Runs once, removes itself, then re-registers a copy with one fewer count while the count is
     * positive, so it runs count plus one times in all. The two-argument constructor starts at
     * zero, so that path runs once.
     */
    private final static class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private View view;
        private final OnAutoresizeLayoutListener onAutoresizeLayoutListener;
        private int listenerCount = 0;

        public MyOnPreDrawListener(View view, int listenerCount, OnAutoresizeLayoutListener onAutoresizeLayoutListener) {
            this.view = view;
            this.listenerCount = listenerCount;
            this.onAutoresizeLayoutListener = onAutoresizeLayoutListener;
        }

        public MyOnPreDrawListener(View view, OnAutoresizeLayoutListener onAutoresizeLayoutListener) {
            this.view = view;
            this.onAutoresizeLayoutListener = onAutoresizeLayoutListener;
        }

        @Override
        public boolean onPreDraw() {
            if (view == null) {
                return true;
            }

            if (onAutoresizeLayoutListener != null && onAutoresizeLayoutListener.isLayoutWasChanged()) {
                // requestLayout schedules a full pass, while layout at the current bounds re-lays
                // out the parent's children right away.
                view.requestLayout();
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }

            ViewTreeObserver onViewTreeObserver = view.getViewTreeObserver();
            if (onViewTreeObserver != null) {
                onViewTreeObserver.removeOnPreDrawListener(this);

                if (listenerCount > 0) {
                    listenerCount--;
                    onViewTreeObserver.addOnPreDrawListener(new MyOnPreDrawListener(view, listenerCount, onAutoresizeLayoutListener));
                }
            }
            // Clearing the view makes any further call return at once.
            view = null;
            // Returning true lets the pending draw go ahead.
            return true;
        }
    }

    /**
     * Wraps the shared autoresize listener so that it receives each layout change of the parent
     * view.
     */
    @SuppressLint("NewApi")
    private static class MyOnLayoutChangeListener implements View.OnLayoutChangeListener {

        private final OnAutoresizeLayoutListener layoutChangeListener;

        public MyOnLayoutChangeListener(OnAutoresizeLayoutListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (layoutChangeListener != null) {
                layoutChangeListener.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        }
    }
}
