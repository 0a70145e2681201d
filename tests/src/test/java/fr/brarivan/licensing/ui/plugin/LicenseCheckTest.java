/*
 * Checks that restarting the plug-in's bundle with no licence registered leaves the bundle itself
 * active while no default plug-in instance is set.
 */
package fr.brarivan.licensing.ui.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class LicenseCheckTest {

    @Test
    public void thePluginRefusesToStartWithoutALicense() throws Exception {
        Bundle bundle = FrameworkUtil.getBundle(LicensePlugin.class);
        bundle.stop();
        bundle.start();
        // The bundle starts without error; only the plug-in instance stays unset.
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertNull(LicensePlugin.getDefault());
    }
}
