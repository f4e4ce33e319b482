/*
 * Tests CSSParser: which selectors and declarations it keeps, how it stores them, and which
 * stylesheets it rejects. A parsed Qualifier holds an identifier (name and selector kind) and
 * stateAttributes, a map from state name to that state's attributes in declaration order.
 * Unreadable declarations and selectors are skipped, while unclosed or unbalanced blocks and
 * comments throw ParseException.
 */
package com.valrabex.cssengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSMarginAttribute;
import com.valrabex.cssengine.attribute.CSSWidth;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSSelector;
import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.style.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSSParserTest {

    @Test
    public void readsSelectorsAndStatesAndSkipsWhatItCannotRead() throws Exception {
        // Five blocks, but only three rules come out: "label", ".row" and one rule for both "#ok"
        // blocks; "div .row" and "a:hover" are dropped.
        List<Qualifier> rules = new ArrayList<>(CSSEngineTest.parse(
                "label, .row /* two selectors */ { width: 50%; margin-top: 1.5em; }\n"
                        + "#ok:active { background: url(../img/on.png); }\n"
                        + "#ok { BACKGROUND: #00ff00; width: auto; colour: red; nonsense }\n"
                        + "div .row, a:hover { width: 10px; }\n"
                        + "#ok { width: 12 }"));

        assertEquals(3, rules.size());
        Qualifier type = rules.get(0);
        assertEquals(new CSSQualifierIdentifier("label", CSSSelector.TYPE), type.identifier);
        assertEquals(new CSSQualifierIdentifier("row", CSSSelector.CLASS), rules.get(1).identifier);
        // Declarations without a state go under the default state's name, in the order written:
        // width first, then margin-top.
        CSSWidth width = (CSSWidth) type.stateAttributes.get(States.Default.stateName).get(0);
        assertEquals(CSSDimensionType.PERCENT, width.unitValue.unitType);
        assertEquals(50f, width.unitValue.value, 0f);
        CSSMarginAttribute margin = (CSSMarginAttribute) type.stateAttributes.get(States.Default.stateName).get(1);
        assertEquals(CSSDimensionType.EM, margin.unitValue.unitType);
        assertEquals(1.5f, margin.unitValue.value, 0f);

        // both blocks of #ok in one rule; the unreadable width, unknown property, selectors of
        // another kind and the bare word are skipped
        Qualifier ok = rules.get(2);
        assertEquals(new CSSQualifierIdentifier("ok", CSSSelector.ID), ok.identifier);
        // The leading "../" of the url is removed from the stored path.
        assertEquals("img/on.png", ((CSSBackground) ok.stateAttributes.get(States.Active.stateName).get(0)).getPath());
        List<?> normal = ok.stateAttributes.get(States.Default.stateName);
        // The two kept are the upper-case BACKGROUND and the "width: 12" of the later block;
        // "width: auto", "colour" and "nonsense" are skipped.
        assertEquals(2, normal.size());
        // #00ff00 is stored with full alpha, as 0xFF00FF00.
        assertEquals(0xFF00FF00, (int) ((CSSBackground) normal.get(0)).getColor());
        assertEquals(CSSDimensionType.UNKNOWN, ((CSSWidth) normal.get(1)).unitValue.unitType);
        // A number with no unit keeps its value with the UNKNOWN unit type.
        assertEquals(12f, ((CSSWidth) normal.get(1)).unitValue.value, 0f);
    }

    @Test
    public void stylesheetsWhoseBlocksOrCommentsDoNotCloseThrow() throws Exception {
        // Whitespace alone gives an empty result, not an error.
        assertTrue(CSSEngineTest.parse(" \n").isEmpty());
        // An unclosed block, a stray closing brace, a nested block, a selector with no block, and
        // an unclosed comment.
        for (String css : new String[]{"#a { width: 1px;", "#a { width: 1px; } }", "#a { b { } }", "#a { } #b",
                "/* note #a { }"}) {
            try {
                CSSEngineTest.parse(css);
                // fail throws AssertionError, which the catch below does not take, so a stylesheet
                // that parses fails the test.
                fail(css);
            } catch (ParseException expected) {
            }
        }
    }
}
