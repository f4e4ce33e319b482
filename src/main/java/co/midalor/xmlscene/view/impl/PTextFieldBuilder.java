/*
 * Builds the view for a text field element: a new EditText restricted to a single line of input.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.EditText;

/**
 * A one-line text field ("textfield"): an EditText.
 */
public class PTextFieldBuilder extends AbsPConcreteViewBuilder<EditText> {
    @Override
    protected EditText createNewView(Context context) {
        EditText editText = new EditText(context);
        editText.setSingleLine();
        return editText;
    }
}
