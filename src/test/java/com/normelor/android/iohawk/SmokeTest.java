package com.normelor.android.iohawk;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.normelor.android.iohawk.utils.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void app() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.preferences);
        assertEquals("IOHAWK", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
