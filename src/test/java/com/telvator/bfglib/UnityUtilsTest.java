/*
 * Checks UnityUtils.convertJsonToHashtable, which turns a JSON object string into a Hashtable:
 * nested objects become Hashtables, arrays become Lists, null values are dropped, and text that is
 * not a well-formed JSON object gives null.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON from the game's scripts turned into a table. */
@RunWith(RobolectricTestRunner.class)
public class UnityUtilsTest {

    @Test
    public void jsonBecomesNestedTablesAndLists() {
        // JSON whole numbers come out as Integer (12), fractions as Double (2.5) and true as
        // Boolean, as the asserts below compare with those boxed types.
        Hashtable<String, Object> table = UnityUtils.convertJsonToHashtable(
                "{\"name\":\"Hero\",\"level\":12,\"vip\":true,\"gold\":2.5,"
                        + "\"stats\":{\"hp\":100,\"tags\":[\"a\",{\"b\":1}]},\"items\":[1,2],\"guild\":null}");

        assertEquals("Hero", table.get("name"));
        assertEquals(12, table.get("level"));
        assertEquals(true, table.get("vip"));
        assertEquals(2.5, table.get("gold"));
        assertEquals(List.of(1, 2), table.get("items"));
        Hashtable<?, ?> stats = (Hashtable<?, ?>) table.get("stats");
        assertEquals(100, stats.get("hp"));
        List<?> tags = (List<?>) stats.get("tags");
        assertEquals("a", tags.get(0));
        // Objects inside arrays become tables too, so tags.get(1) is a Hashtable holding "b".
        assertEquals(1, ((Hashtable<?, ?>) tags.get(1)).get("b"));
        // A table holds no null: a null value is left out.
        assertFalse(table.containsKey("guild"));
        // Six keys remain: name, level, vip, gold, stats and items, with guild dropped.
        assertEquals(6, table.size());
    }

    @Test
    public void textThatIsNoJsonObjectGivesNoTable() {
        // A top-level array and a cut-off object both give null rather than an exception.
        assertNull(UnityUtils.convertJsonToHashtable("[1,2]"));
        assertNull(UnityUtils.convertJsonToHashtable("{\"name\":"));
    }
}
