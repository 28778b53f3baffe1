/*
 * Tests YouKuUtils' vid conversions in both directions and a code whose number is too large for an
 * int.
 */
package com.obnoro.tvbrowser.plugin.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YouKuUtilsTest {
    @Test
    public void encodeVidAndDecodeVidUndoEachOther() {
        assertEquals("XMTIzNDU2", YouKuUtils.encodeVid(30864));
        assertEquals(30864, YouKuUtils.decodeVid("XMTIzNDU2"));
    }

    @Test
    public void codeAboveIntRangeDecodesOnlyFromUrl() {
        // "ODU4OTkzNDU5Mg==" is 8589934592, 2^33
        assertEquals("2147483648",
                YouKuUtils.getVidByUrl("http://v.youku.com/v_show/id_XODU4OTkzNDU5Mg==.html"));
        // The expected 2147483648 is 2^31, one above Integer.MAX_VALUE: getVidByUrl gives it as
        // text, while decodeVid gives -1 for the same code.
        assertEquals(-1, YouKuUtils.decodeVid("XODU4OTkzNDU5Mg=="));
    }
}
