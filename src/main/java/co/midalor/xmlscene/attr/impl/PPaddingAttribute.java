/*
 * Parses a brace-wrapped, comma-separated list of up to four padding values in dp and sets them on
 * a view in pixels. setupValue resets every side to zero before parsing, so each call replaces the
 * previous padding, and apply(BuildingResult) converts with the view's display metrics.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PPaddingAttribute implements IXMLSceneAttribute {
    private static final String PADDING_VALUE_SEPARATOR = ",";

    protected float paddingBottom;
    protected float paddingTop;
    protected float paddingRight;
    protected float paddingLeft;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        paddingBottom = 0;
        paddingTop = 0;
        paddingRight = 0;
        paddingLeft = 0;

        if (TextUtils.isEmpty(value)) {
            return;
        }

        // Values are read in the order top, left, bottom, right; sides not given stay zero, so
        // "10,5" gives top 10, left 5, bottom and right 0.
        String currentPadding = AttrUtil.removeBraces(value);
        String[] sideValues = currentPadding.split(PADDING_VALUE_SEPARATOR);
        if (sideValues.length > 0) {
            paddingTop = getValue(sideValues[0]);
        }
        if (sideValues.length > 1) {
            paddingLeft = getValue(sideValues[1]);
        }
        if (sideValues.length > 2) {
            paddingBottom = getValue(sideValues[2]);
        }
        if (sideValues.length > 3) {
            paddingRight = getValue(sideValues[3]);
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult == null) {
            return;
        }
        View currentView = buildingResult.view;
        if (currentView == null) {
            return;
        }

        Context c = currentView.getContext();

        // setPadding takes left, top, right, bottom, which differs from the parsing order.
        currentView.setPadding(getDipPadding(c, paddingLeft),
                getDipPadding(c, paddingTop),
                getDipPadding(c, paddingRight),
                getDipPadding(c, paddingBottom));
    }

    protected float getValue(String value) {
        try {
            return Float.valueOf(value);
        } catch (NumberFormatException ex) {
            // An unparsable entry counts as zero rather than failing the whole value.
            return 0;
        }
    }

    private int getDipPadding(Context context, float padding) {
        // Scales by screen density and truncates: 2.5 dp at density 1.5 is 3.75 px, set as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
    }

}
