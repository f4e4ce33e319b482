/*
 * Parses a font spec made of a name and an optional size separated by a space. The name is
 * resolved into a Typeface, which is applied with a screen-scaled pixel size to a TextView or to
 * the TextView inside an ITextViewContainer. setupValue resets to "system", normal, 14 and then
 * overrides from the string. apply(Context, XMLSceneViewBuilder) resolves the typeface that
 * apply(BuildingResult) later sets, so it needs to run first.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PFontAttribute implements IXMLSceneAttribute {

    private static final String TAG = "PFontAttribute";

    /**
     * For example, "Helvetica 17" gives name Helvetica and size 17, "Helvetica" alone keeps size
     * 14, and anything after the second part is ignored.
     */
    public static final String FONT_SIZE_SEPARATOR = " ";
    public static final String FONT_TYPE_SEPARATOR = "-";

    public static final String SYSTEM_IOS_FONT_NAME = "system";
    public static final String DEFAULT_FONT = "system 14.0";

    private String fontName = SYSTEM_IOS_FONT_NAME;
    private FontType fontType = FontType.normal;
    private Float fontSize = 14.0F;

    private Typeface typeface;

    @Override
    public void setupValue(String value) {
        // Resetting before parsing keeps an earlier spec from leaking into a new or empty one.
        fontName = SYSTEM_IOS_FONT_NAME;
        fontType = FontType.normal;
        fontSize = 14.0F;
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String[] parts = value.split(FONT_SIZE_SEPARATOR);
        if (parts.length > 0) {
            parseFontParameters(parts[0]);
        }
        if (parts.length > 1) {
            String strFontSize = parts[1];
            try {
                fontSize = Float.parseFloat(strFontSize);
            } catch (NumberFormatException ex) {
                // An unparseable size falls back to 14 instead of failing.
                fontSize = 14.0F;
            }
        }
    }

    private void parseFontParameters(String fontParameters) {
        fontName = fontParameters;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null) {
            if (buildingResult.view instanceof TextView) {
                setupValues((TextView) buildingResult.view);
            } else if (buildingResult.view instanceof ITextViewContainer) {
                ITextViewContainer container = (ITextViewContainer) buildingResult.view;
                // A container whose text view is null is skipped by the check in setupValues.
                setupValues(container.getTextView());
            }
        }
    }

    private void setupValues(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(typeface);
        DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();
        float resultTextSize;
        // The size always scales by the shorter screen side over fixedScaleHeight, whatever the
        // scale mode, and then by textScaleHeight. For example, a 1080-wide portrait screen with a
        // reference of 360 turns 14 into 42 before the text scale.
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            resultTextSize = fontSize * ((float) displayMetrics.widthPixels / XMLSceneUtils.fixedScaleHeight);
        } else {
            resultTextSize = fontSize * ((float) displayMetrics.heightPixels / (float) XMLSceneUtils.fixedScaleHeight);
        }
        resultTextSize *= XMLSceneUtils.textScaleHeight;
        // Pixels are used because the scaling above already produced a pixel size, so no density
        // is applied again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize);
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        // Only the exact lowercase "system" uses the default family with the chosen style.
        if (SYSTEM_IOS_FONT_NAME.equals(fontName)) {
            typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
        } else {
            typeface = null;
            IAssetsContext assetsContext = viewBuilder.getAssetsContext();
            // Other names are looked up through the assets context. The default family is used
            // when there is no assets context or the lookup returns null.
            if (assetsContext != null) {
                typeface = assetsContext.getFont(context, fontName, fontType.getType());
            }
            if (typeface == null) {
                typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
            }
        }
    }

    /**
     * Maps each style name to the matching Typeface style constant.
     */
    public enum FontType {

        bold {
            @Override
            protected int getType() {
                return Typeface.BOLD;
            }
        },
        italic {
            @Override
            protected int getType() {
                return Typeface.ITALIC;
            }
        },
        normal {
            @Override
            protected int getType() {
                return Typeface.NORMAL;
            }
        },
        bold_italic {
            @Override
            protected int getType() {
                return Typeface.BOLD_ITALIC;
            }
        };

        protected abstract int getType();
    }

}
