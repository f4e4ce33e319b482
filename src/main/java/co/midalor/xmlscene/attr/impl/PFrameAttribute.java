/*
 * Reads a frame value by splitting it into an origin part and a size part. Each part goes to an
 * inner PViewPositionAttribute or PSizeAttribute, so the frame acts as both attributes at once.
 * Both inner attributes act on the built view, and only the size takes part before the build. A
 * value not in frame form turns every phase into a no-op.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Origin and size in one value: "{{x, y}, {width, height}}", read as "origin" and "size" are.
 */
public class PFrameAttribute implements IXMLSceneAttribute {
    private final PViewPositionAttribute origin = new PViewPositionAttribute();
    private final PSizeAttribute size = new PSizeAttribute();
    private boolean hasFrame;

    @Override
    public void setupValue(String value) {
        Pair<String, String> frame = AttrUtil.parseStringPairInBraces(value);
        // Counts as a frame only when the value splits into a pair and its first part splits
        // again. For "{{10, 20}, {100, 50}}" the origin gets "{10, 20}" and the size gets "{100,
        // 50}".
        hasFrame = frame != null && AttrUtil.parseStringPairInBraces(frame.first) != null;
        if (hasFrame) {
            origin.setupValue(frame.first);
            size.setupValue(frame.second);
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        if (hasFrame) {
            size.apply(buildingResult);
            origin.apply(buildingResult);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        if (hasFrame) {
            // The size needs the pre-build step. The origin acts only on the built view.
            size.onPreBuildView(context, parentBuilder, currentBuilder);
        }
    }
}
