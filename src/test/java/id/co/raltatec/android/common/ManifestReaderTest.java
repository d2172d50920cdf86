/*
 * Checks ManifestReader's typed getters over meta-data installed with setGameSettings. Values
 * convert between types: the int 4367 reads as the string "4367" and as a Long, and the string
 * "12" reads as an Integer. An absent key gives null or false, and the overloads that take a
 * default return that default instead.
 */
package id.co.raltatec.android.common;

import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestReaderTest {

    @Test
    public void gettersConvertMetaDataAndFallBackToDefaults() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Arguments alternate key and value, giving an int, a string and a boolean entry.
        setGameSettings("num", 4367, "text", "12", "flag", true);

        assertEquals("4367", ManifestReader.getString(ctx, "num"));
        assertNull(ManifestReader.getString(ctx, "absent"));
        assertEquals("dflt", ManifestReader.getString(ctx, "absent", "dflt"));
        assertEquals(Long.valueOf(4367), ManifestReader.getLong(ctx, "num"));
        // The string "12" is parsed into an Integer.
        assertEquals(Integer.valueOf(12), ManifestReader.getInt(ctx, "text"));
        assertNull(ManifestReader.getInt(ctx, "absent"));
        assertEquals(-1, ManifestReader.getInt(ctx, "absent", -1));
        assertTrue(ManifestReader.getBoolean(ctx, "flag"));
        assertFalse(ManifestReader.getBoolean(ctx, "absent"));
        assertTrue(ManifestReader.getBoolean(ctx, "absent", true));
    }
}
