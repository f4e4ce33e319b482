package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * A label whose text is HTML ("htmllabel"); its links can be tapped.
 */
public class PHtmlLabelBuilder extends AbsPConcreteViewBuilder<TextView> {
    @Override
    protected TextView createNewView(Context context) {
        TextView textView = new HtmlTextView(context);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    private static class HtmlTextView extends TextView {
        HtmlTextView(Context context) {
            super(context);
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            super.setText(text instanceof String ? Html.fromHtml((String) text, Html.FROM_HTML_MODE_LEGACY) : text, type);
        }
    }
}
