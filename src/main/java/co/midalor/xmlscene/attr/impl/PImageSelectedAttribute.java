package co.midalor.xmlscene.attr.impl;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;

/**
 * The image shown while the view is pressed. It is applied before "image", whose
 * image then becomes the fallback for every other state.
 */
public class PImageSelectedAttribute extends PImageAttribute implements IXMLScenePrioritizedAttribute {
    private static final int[] SELECTED_STATE = {android.R.attr.state_pressed};

    @Override
    protected int[] getState() {
        return SELECTED_STATE;
    }

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.High;
    }
}
