/*
 * Switches a TextView, or the TextView inside an ITextViewContainer, to password text input when
 * the value is "true". setupValue stores the flag, and apply(BuildingResult) finds the text view
 * and sets its input type. The other two hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Makes the text entry of the view a password entry.
 */
public class PSecureTextEntryAttribute implements IXMLSceneAttribute {

    /**
     * Stays false unless setupValue saw "true", and while false apply changes nothing.
     */
    private boolean isPassword = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupValue(String value) {
        try {
            // Boolean.valueOf(String) returns true only for "true" in any letter case, and null or
            // any other text gives false.
            isPassword = Boolean.valueOf(value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(BuildingResult<View> buildResult) {
        // A view that is neither a TextView nor a container leaves tv null, which setupInputType
        // ignores.
        if (isPassword && buildResult != null) {
            TextView tv = null;
            if (buildResult.view instanceof TextView) {
                tv = (TextView)buildResult.view;
            } else if (buildResult.view instanceof ITextViewContainer) {
                final ITextViewContainer container = (ITextViewContainer)(buildResult.view);
                tv = container.getTextView();
            }

            setupInputType(tv);
        }
    }

    /**
     * Setup password text input type for TextView.
     * @param text text view to setup 
     */
    private void setupInputType(TextView text) {
        if (text == null) return;
    
        // The whole input type is replaced, not extended, so flags set earlier by other code are
        // dropped.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }
}
