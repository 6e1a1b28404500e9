package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilsTest {

    @Test
    public void digestsAreLowercaseHex() {
        // Password hashing at login and room avatar cache names rest on these.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                MD5Utils.getSha256String("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMD5String("abc"));
    }

    @Test
    public void hexKeepsLeadingZeroAndDropsSign() {
        assertEquals("0aff80", MD5Utils.bytesToHex(new byte[]{10, -1, -128}));
        assertEquals("ff80", MD5Utils.bytesToHex(new byte[]{10, -1, -128}, 1, 2));
    }

    @Test
    public void unknownAlgorithmGivesNull() {
        assertNull(MD5Utils.getDigestString(new byte[]{1}, "NO-SUCH-DIGEST"));
    }
}
