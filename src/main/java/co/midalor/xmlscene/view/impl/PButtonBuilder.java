package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.Button;

/**
 * A button ("button"): a Button, its text from title.
 */
public class PButtonBuilder extends AbsPConcreteViewBuilder<Button> {
    @Override
    protected Button createNewView(Context context) {
        return new Button(context);
    }
}
