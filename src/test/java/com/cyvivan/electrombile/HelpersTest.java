/*
 * Plain JUnit tests, with no Robolectric, for three small helpers: building a UUID from a 16-bit
 * value, calling declared methods by reflection, and reading a stream into text.
 */
package com.cyvivan.electrombile;

import static org.junit.Assert.*;

import com.cyvivan.electrombile.utils.ReflectionUtils;
import com.cyvivan.electrombile.utils.StreamUtils;
import com.cyvivan.electrombile.utils.UuidUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class HelpersTest {
    @Test
    public void uuidTakesTheBluetoothBaseForm() {
        // The 16-bit value fills the xxxx in 0000xxxx-0000-1000-8000-00805f9b34fb.
        assertEquals("0000180d-0000-1000-8000-00805f9b34fb", UuidUtils.createUuid(0x180D).toString());
    }

    @Test
    public void reflectionCallsDeclaredMethodsAndGivesNullOnFailure() {
        // A null target works for static methods. Instance methods take their receiver as the last
        // argument.
        assertEquals(3, ReflectionUtils.invokeDeclaredMethod("java.lang.Math", "abs",
                new Class[]{int.class}, new Object[]{-3}, null));
        assertEquals("bc", ReflectionUtils.invokeDeclaredMethod("java.lang.String", "substring",
                new Class[]{int.class}, new Object[]{1}, "abc"));
        // A missing method gives null, and so does a call that throws inside, such as substring(9)
        // on abc, instead of raising an exception.
        assertNull(ReflectionUtils.invokeDeclaredMethod("java.lang.Math", "missing", new Class[0], new Object[0], null));
        assertNull(ReflectionUtils.invokeDeclaredMethod("java.lang.String", "substring",
                new Class[]{int.class}, new Object[]{9}, "abc"));
    }

    @Test
    public void streamIsReadToTextAndNullGivesNull() {
        assertEquals("héllo", StreamUtils.readStream(new ByteArrayInputStream("héllo".getBytes())));
        // A null stream returns null rather than an empty string.
        assertNull(StreamUtils.readStream(null));
    }
}
