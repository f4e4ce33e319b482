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
        @SuppressWarnings("deprecation")
        public void setText(CharSequence text, BufferType type) {
            // The one-argument form, for the app's minimum API 21.
            super.setText(text instanceof String ? Html.fromHtml((String) text) : text, type);
        }
    }
}
