/*
 * Builds a PCustomLayout that already holds one TextView, tagged through XMLSceneUtils with the id
 * a subclass supplies and configured by a subclass hook. The root implements ITextViewContainer,
 * so callers get the text through getTextView, which finds that TextView by id on first use and
 * keeps it. createNewView adds the TextView before the base build inserts any children, so it is
 * the layout's first child.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.ITextViewContainer;

public abstract class PRelativeLayoutWithTextViewBuilder extends PRelativeLayoutBuilder {

    @Override
    protected PCustomLayout createNewView(Context context) {
        OnGetTextStrategy strategy = new OnGetTextStrategy(getTextViewId());
        MyRelativeLayout root = new MyRelativeLayout(context, strategy);
        TextView layout = new TextView(context);
        XMLSceneUtils.setIdToView(layout, getTextViewId());
        // Wrap-content params of the layout's own LayoutParams type.
        PCustomLayout.LayoutParams params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        setupDefaultTextViewSettings(layout);
        // A global mode switch; in NOPADDING mode the TextView leaves out the extra font padding
        // above and below its text.
        if (XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
            layout.setIncludeFontPadding(false);
        }
        root.addView(layout);

        return root;
    }

    ////////////////////////////////////
    // protected
    ////////////////////////////////////
    abstract protected String getTextViewId();
    abstract protected void setupDefaultTextViewSettings(TextView textView);


    ////////////////////////////////////
    // MyRelativeLayout
    ////////////////////////////////////
    private static class MyRelativeLayout extends PCustomLayout implements ITextViewContainer {
        final private OnGetTextStrategy onGetTextStrategy;
        private TextView textView;

        public MyRelativeLayout(Context context, OnGetTextStrategy onGetTextStrategy) {
            super(context);
            this.onGetTextStrategy = onGetTextStrategy;
        }

        @Override
        public TextView getTextView() {
            // A found TextView is cached; a failed lookup returns null without caching, so the
            // next call searches again.
            if (textView != null) return textView;
            textView = onGetTextStrategy.getTextView(this);
            return textView;
        }
    }

    private static class OnGetTextStrategy {
        final private String textViewTag;

        public OnGetTextStrategy(String textViewTag) {
            this.textViewTag = textViewTag;
        }

        TextView getTextView(View view) {
            // Looks up by the stored id through XMLSceneUtils; visibility is forced to VISIBLE
            // only on a successful lookup, which the caller's cache limits to once per layout.
            View textView = XMLSceneUtils.findXMLViewById(view, textViewTag);

            // Anything that is not a TextView, including a missing view, yields null.
            if (textView instanceof TextView) {
                textView.setVisibility(View.VISIBLE);
                return (TextView) textView;
            }
            return null;
        }
    }
}
