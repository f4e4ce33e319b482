package com.telvator.bfglib.bfgutils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows HTML text in a TextView whose links a callback may take over.
 */
public class HtmlTextView {

    public interface Callback {
        /** @return true when the tap on the link was handled; else the link opens as usual */
        boolean onClick(View widget, String url);
    }

    public static void prepareTextView(TextView view, Callback callback) {
        prepareTextView(view, callback, view.getText());
    }

    public static void prepareTextView(TextView view, final Callback callback, CharSequence text) {
        SpannableStringBuilder html = new SpannableStringBuilder(Html.fromHtml(text == null ? "" : text.toString()));
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            URLSpan handled = new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (callback == null || !callback.onClick(widget, getURL())) {
                        super.onClick(widget);
                    }
                }
            };
            html.setSpan(handled, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
            html.removeSpan(span);
        }
        view.setText(html);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
