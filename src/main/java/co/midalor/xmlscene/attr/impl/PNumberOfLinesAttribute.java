/*
 * Applies a line count from the markup to a text view: a count above one caps the lines, zero
 * removes the cap, and one forces single-line mode.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PNumberOfLinesAttribute implements IXMLSceneAttribute {
    public static final String DEFAULT = "1";

    /**
     * Null after a negative, non-numeric or null value; apply then leaves the view untouched.
     */
    private Integer lines;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        try {
            lines = Integer.parseInt(value);
            if (lines < 0) lines = null;
        } catch (NumberFormatException ex) {
            lines = null;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (lines == null) {
            return;
        }
        View currentView = buildingResult != null ? buildingResult.view : null;
        if (currentView instanceof TextView) {
            TextView textView = (TextView)currentView;
            // Multi-line counts also add the text class and multi-line flag to the input type so
            // an editable view accepts line breaks; e.g. "3" caps the view at three lines.
            if (lines.intValue() > 1) {
                textView.setMaxLines(lines);
                textView.setInputType(textView.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else if (lines.intValue() == 0) {
                // Zero means unlimited, expressed as the largest int.
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setInputType(textView.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else if (lines.intValue() == 1) {
                textView.setSingleLine();
            }
        }
    }
}
