/*
 * Turns a line break mode name from the markup into an ellipsize setting and a single-line flag
 * for a text view. setupValue looks the name up case-insensitively among the LineBreakType
 * constants and stores both values from the match; apply(BuildingResult) writes them to the view
 * when it is a TextView.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PLineBreakModeAttribute implements IXMLSceneAttribute {
    /**
     * True only for the three truncation modes.
     */
    private boolean isSingleLineNeeded;
    private TruncateAt lineBreakType;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            for (LineBreakType type : LineBreakType.values()) {
                if (type.typeName.equalsIgnoreCase(value)) {
                    lineBreakType = type.getInputType();
                    isSingleLineNeeded = type.isSingleLineNeeded();
                    return;
                }
            }
        }
        // On no match only the ellipsize setting is cleared; isSingleLineNeeded keeps whatever it
        // held before, false when never set.
        lineBreakType = null;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Nothing checks whether a value was matched, so a text view always gets both setters;
        // with nothing set it ends with no ellipsis and single-line off.
        if (buildingResult == null) {
            return;
        }
        View currentView = buildingResult.view;
        if (currentView instanceof TextView) {
            TextView v = (TextView)currentView;
            // A null TruncateAt turns ellipsizing off.
            v.setEllipsize(lineBreakType);
            v.setSingleLine(isSingleLineNeeded);
        }
    }

    /**
     * Each constant pairs a markup name with its ellipsize position and whether single-line mode
     * is needed; word-wrap, character-wrap and clip all yield the same null position and
     * multi-line mode, so the view cannot tell them apart.
     */
    private enum LineBreakType {
        WordWrap("word-wrap") {
            @Override
            protected TruncateAt getInputType() {
                return null;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return false;
            }
        },
        CharWrap("character-wrap") {
            @Override
            protected TruncateAt getInputType() {
                return null;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return false;
            }
        },
        Clip("clip") {
            @Override
            protected TruncateAt getInputType() {
                return null;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return false;
            }
        },
        /**
         * The truncation modes switch to single-line, so the text is cut to one line with the
         * ellipsis at the start, middle or end.
         */
        HeadTruncation("head-truncation") {
            @Override
            protected TruncateAt getInputType() {
                return TruncateAt.START;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return true;
            }
        },
        MiddleTruncation("middle-truncation") {
            @Override
            protected TruncateAt getInputType() {
                return TruncateAt.MIDDLE;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return true;
            }
        },
        TailTruncation("tail-truncation") {
            @Override
            protected TruncateAt getInputType() {
                return TruncateAt.END;
            }

            @Override
            protected boolean isSingleLineNeeded() {
                return true;
            }
        };

        private final String typeName;

        private LineBreakType(String typeName) {
            this.typeName = typeName;
        }

        protected abstract TruncateAt getInputType();
        protected abstract boolean isSingleLineNeeded();
    }
}
