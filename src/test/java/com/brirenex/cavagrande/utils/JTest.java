/*
 * Feeds the J readers one JSON object holding missing, null and mistyped keys, and checks each
 * reader's default or conversion. It then checks that an Element built from an object with "id" 42
 * has id_2 "42", and one without it has "".
 */
package com.brirenex.cavagrande.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenex.cavagrande.objects.Element;
import com.sylario.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Server JSON as it comes: keys missing, null, or of another type than the reader expects. */
@RunWith(AppTestRunner.class)
public class JTest {

    @Test
    public void missingNullAndMistypedKeysGiveDefaultsOrConvert() throws Exception {
        JSONObject o = new JSONObject("{\"id\":42,\"coin\":\"12.5\",\"level\":\"3\",\"diamond\":7.9,\"name\":null,\"fb\":123,"
                + "\"follow\":\"1\",\"open\":\"false\",\"read\":0,\"obj\":{\"a\":1},\"list\":[\"x\",2],\"ids\":[\"4\",5,\"x\"],\"word\":\"abc\"}");
        assertEquals("", J.getString(o, "missing"));
        // A JSON null gives the default passed in, just as a missing key gives "" when no default
        // is passed.
        assertEquals("0", J.getString(o, "name", "0"));
        assertEquals("123", J.getString(o, "fb"));
        assertEquals("{\"a\":1}", J.getString(o, "obj"));
        assertEquals(12.5, J.getDouble(o, "coin"), 0);
        // Numeric strings are parsed and decimals cut toward an int: "12.5" gives 12 and 7.9 gives
        // 7. Text that is no number, such as "abc", gives 0.
        assertEquals(12, J.getInt(o, "coin"));
        assertEquals(3, J.getInt(o, "level"));
        assertEquals(7, J.getInt(o, "diamond"));
        assertEquals(0, J.getInt(o, "word"));
        assertEquals(0, J.getDouble(o, "list"), 0);
        assertTrue(J.getBool(o, "follow"));
        // In this object only "1" reads true; the string "false", the number 0, plain text and a
        // missing key all read false.
        assertFalse(J.getBool(o, "open") || J.getBool(o, "read") || J.getBool(o, "word") || J.getBool(o, "missing"));
        assertArrayEquals(new String[]{"x", "2"}, J.getStringArray(o, "list"));
        assertArrayEquals(new String[0], J.getStringArray(o, "word"));
        // An item that is no number becomes 0 in its place, so the array keeps all three slots.
        assertArrayEquals(new int[]{4, 5, 0}, J.getIntArray(o, "ids"));

        assertEquals("42", new Element(o).id_2);
        assertEquals("", new Element(new JSONObject("{\"coin\":1}")).id_2);
    }
}
