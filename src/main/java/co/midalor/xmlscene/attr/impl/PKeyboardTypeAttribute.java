/*
 * Maps a keyboard type name from the markup to an Android input type and applies it to a text
 * view. setupValue matches the name case-insensitively against the Type constants and stores the
 * resulting bits, or null when nothing matches; apply(BuildingResult) then merges those bits into
 * the view's current input type, and does nothing when null was stored.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PKeyboardTypeAttribute implements IXMLSceneAttribute {
    /**
     * Null means no recognised type, which makes apply a no-op.
     */
    private Integer inputType;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // For example "EMAIL-ADDRESS" matches Email, while "email" matches nothing and clears
            // the setting.
            for (Type type : Type.values()) {
                if (type.typeName.equalsIgnoreCase(value)) {
                    inputType = type.getInputType();
                    return;
                }
            }
        }
        inputType = null;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (inputType == null || buildingResult == null) {
            return;
        }
        View currentView = buildingResult.view;
        if (currentView instanceof TextView) {
            TextView v = (TextView)currentView;
            // The class and variation are replaced; flags that are already set are kept when the
            // class stays the same.
            int current = v.getInputType();
            // Example: a view with TYPE_CLASS_TEXT plus the cap-sentences flag given Email keeps
            // the flag, ending as text, email variation and cap-sentences; given Number the class
            // differs, so the flag is dropped and only the number bits remain.
            int kept = current & ~(InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
            if ((current & InputType.TYPE_MASK_CLASS) != (inputType & InputType.TYPE_MASK_CLASS)) {
                kept = 0;
            }
            v.setInputType(kept | inputType);
        }
    }

    private enum Type {
        Url("url") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            }
        },
        /**
         * The number pad allows a sign but no decimal point; decimal-pad allows the point but not
         * the sign.
         */
        Number("number-pad") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
        },
        Phone("phone-pad") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        },
        /**
         * Shares the phone input type, so name-phone-pad gives the same keyboard as phone-pad.
         */
        NamePhonePad("name-phone-pad") {
            @Override
            protected int getInputType() {
                return Phone.getInputType();
            }
        },
        Email("email-address") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            }
        },
        Decimal("decimal-pad") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        },
        Ascii("ascii") {
            @Override
            protected int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };

        private final String typeName;

        private Type(String typeName) {
            this.typeName = typeName;
        }

        protected abstract int getInputType();
    }
}
