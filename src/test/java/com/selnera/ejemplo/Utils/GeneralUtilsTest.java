package com.selnera.ejemplo.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

    @Test
    public void missingAssetReadsAsNull() {
        // A missing asset gives null rather than throwing.
        assertNull(GeneralUtils.loadJSONFromAsset(RuntimeEnvironment.getApplication(), "ejemplo_obras_xx.json"));
    }
}
