/*
 * When paging is on and the built view is a ScrollView or HorizontalScrollView, gives it a touch
 * listener. When the finger lifts or the gesture is cancelled, the listener posts a snap to the
 * nearest whole page. A page is the view's own height, or its width for horizontal scrolling. The
 * listener never consumes the event, so normal scrolling still works.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * A paging scroll view comes to rest on a whole page (its own height or width) when let go.
 */
public class PPagingEnabledAttribute implements IXMLSceneAttribute {
    private boolean pagingEnabled;

    @Override
    public void setupValue(String value) {
        pagingEnabled = AttrUtil.parseBoolean(value);
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        // Nothing happens when paging is off or the view is not a scroll view. Otherwise this
        // replaces any touch listener the view already had.
        if (!pagingEnabled || buildingResult == null
                || !(buildingResult.view instanceof ScrollView || buildingResult.view instanceof HorizontalScrollView)) {
            return;
        }
        buildingResult.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // Only the end of a gesture triggers a snap, whether the finger lifted or the
                // gesture was cancelled.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Posted so the snap runs after the scroll view has handled this same event,
                    // since an OnTouchListener is called before the view's own onTouchEvent.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            snapToPage(view);
                        }
                    });
                }
                // Returning false leaves the event to the scroll view, so dragging and flinging
                // still work.
                return false;
            }
        });
    }

    private static void snapToPage(View view) {
        // A view with no height yet, as before layout, is skipped, which also avoids dividing by
        // zero.
        if (view instanceof ScrollView && view.getHeight() > 0) {
            // Example: with a page of 500 and scrollY 740, 1.48 rounds to 1 and the view scrolls
            // to 500; at 760, 1.52 rounds to 2 and it scrolls to 1000.
            int page = view.getHeight();
            ((ScrollView) view).smoothScrollTo(0, Math.round((float) view.getScrollY() / page) * page);
        } else if (view instanceof HorizontalScrollView && view.getWidth() > 0) {
            // Works the same way horizontally, with the width as the page and scrollX as the
            // position.
            int page = view.getWidth();
            ((HorizontalScrollView) view).smoothScrollTo(Math.round((float) view.getScrollX() / page) * page, 0);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
    }
}
