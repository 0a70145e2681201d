/*
 * Stand-in for the licensing core, which is not part of this project. It holds no licence: every
 * check fails, is reported to the messengers, and returns without throwing, so a caller that only
 * starts on a thrown CoreException never starts.
 */
package fr.brarivan.licensing.ui.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class LicenseManager {

    private static final String MESSENGER_EXTENSION_POINT = "fr.brarivan.licensing.ui.core.messenger";

    private static final LicenseManager INSTANCE = new LicenseManager();

    private String message;

    private String validityDate;

    public static LicenseManager getDefault() {
        return INSTANCE;
    }

    /**
     * Checks the licence of the given key. No licence is held, so the missing licence is reported to
     * every registered messenger, and the method returns.
     */
    public void setIssueFlag(String key, boolean flag) throws CoreException {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(MESSENGER_EXTENSION_POINT)) {
            BaseMessenger messenger;
            try {
                messenger = (BaseMessenger) element.createExecutableExtension("class");
            } catch (CoreException e) {
                Platform.getLog(LicenseManager.class).log(e.getStatus());
                continue;
            }
            messenger.openInformation("License issue", "No license was found for " + key
                    + ". %RegisterInstructions");
            messenger.someCheck();
        }
    }

    /**
     * The message of the registered licence, or null when none is registered.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The expiry date of the registered licence, or null when none is registered.
     */
    public String getValidityDate() {
        return validityDate;
    }

    /** Only tests call this. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Only tests call this. */
    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }
}
