package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Text of the view. For textview (label) it's text shown inside. 
 * For button it's button's title. For edittext it's initial text of the control.
 * The view should be a TextView or an {@link ITextViewContainer}.
 * Otherwise text is ignored.
 */
public class PTextAttribute implements IXMLSceneAttribute,  IXMLScenePrioritizedAttribute {
    /**
     * Stored exactly as given, including null or empty.
     */
    private String text;
    /**
     * Set only by apply(Context, XMLSceneViewBuilder). Until then, the text is shown as given.
     */
    private IAssetsContext assetsContext;

    /**
    * This attribute has low priority compared to other attributes.
    */
    @Override
    public AttributePriority getPriority() {
        // Reported as low priority to whatever orders prioritized attributes.
        return AttributePriority.Low;
    }

    /**
     * {@inheritDoc}
     */    
	@Override
    public void setupValue(final String value) {
        text = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(BuildingResult<View> buildResult) {
        if (buildResult != null) {
            TextView tv = null;
            if (buildResult.view instanceof TextView) {
                tv = (TextView)buildResult.view;
            } else if (buildResult.view instanceof ITextViewContainer) {
                ITextViewContainer container = (ITextViewContainer)(buildResult.view);
                tv = container.getTextView();
            }
            setupText(tv);
        }
    }

    /**
     * Setup text for TextView.
     * @param text text view to setup 
     */
    private void setupText(TextView text) {
        if (text == null) return;
        // Without an assets context the raw value is shown. With one, the context derives the
        // shown string from the raw value.
        if (this.assetsContext == null) {
            text.setText(this.text);
        } else {
            text.setText(this.assetsContext.getString(text.getContext(), this.text));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
        // A null scene builder leaves any earlier assets context in place.
        if (sceneViewBuilder != null) {
            assetsContext = sceneViewBuilder.getAssetsContext();
        }
    }
}
