package fr.brarivan.licensing.ui.plugin;

import org.eclipse.ui.IStartup;

/**
 * Code to call during eclipse startup.
 * 
 */
public class LicenseStartup implements IStartup {

    /**
     * Runs after the workbench starts, to show a message that was deferred because no window was
     * ready.
     */
    public void earlyStartup() {
        LicensePlugin.getDefault().displayMessageIfOneIsWaiting();
    }
}
