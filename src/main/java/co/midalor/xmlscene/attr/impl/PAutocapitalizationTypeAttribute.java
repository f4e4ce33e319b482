/*
 * Maps a capitalization keyword to an Android input-type flag and ORs that flag into a TextView's
 * current input type. setupValue matches the keyword case-insensitively against the enum keywords.
 * An empty or unknown keyword leaves the stored flag null, and apply then does nothing. The
 * remaining hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute that identify capitalization mode for {@link TextView}
 */
public class PAutocapitalizationTypeAttribute implements IXMLSceneAttribute {

    /**
     * Null means no keyword matched, and apply leaves the view untouched.
     */
    private Integer capitalizationType = null;

    @Override
    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {

            for (Type type : Type.values()) {
                // Matching ignores case and the first match wins, e.g. "Words" yields
                // TYPE_TEXT_FLAG_CAP_WORDS.
                if (type.typeName.equalsIgnoreCase(value)) {
                    capitalizationType = type.getCapitalizationType();
                    return;
                }
            }
        }
        // Reached for empty or unmatched input, so a failed parse also clears an earlier match.
        capitalizationType = null;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (capitalizationType != null && buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            // The flag is ORed in, which keeps the existing class and flags. Flags already set are
            // never cleared, so "none" adds TYPE_CLASS_TEXT rather than removing capitalization.
            textView.setInputType(textView.getInputType() | capitalizationType);
        }
    }

    /**
     * Each constant pairs a lowercase keyword with the input-type flag it contributes.
     */
    private enum Type {

        None("none") {
            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        },
        Words("words") {
            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }
        },
        Sentences("sentences") {
            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
        },
        All("all") {
            @Override
            protected int getCapitalizationType() {
                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            }
        };

        private final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        protected abstract int getCapitalizationType();

    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

}
