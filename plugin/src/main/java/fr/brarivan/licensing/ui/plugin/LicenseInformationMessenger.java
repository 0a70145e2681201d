/*
 * Shows license notices to the user. openInformation asks the shared plugin to fill in
 * placeholders, then shows a dialog on the active workbench window, or logs the text when no UI is
 * ready. someCheck asks the shared plugin to show any pending license message. Both need the
 * plugin to be started, since getDefault is only set while it runs.
 */
package fr.brarivan.licensing.ui.plugin;

import fr.brarivan.licensing.ui.PluginLogger;
import fr.brarivan.licensing.ui.core.BaseMessenger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Shows the licensing core's notices to the user.
 */
public class LicenseInformationMessenger extends BaseMessenger {

    /**
     * Shows the prepared message in a dialog, or logs it when no workbench window is available.
     */
    public void openInformation(final String title, final String message) {
        // Placeholders such as %ProductName are replaced only when the text contains a '%'.
        final String preparedMessage = LicensePlugin.getDefault()
                .prepareMessage(message);
        // A dialog needs both the active UI bundle and an open window to supply its parent shell.
        if (isUiBundleActive() && PlatformUI.getWorkbench() != null
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
            MessageDialog.openInformation(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title,
                    preparedMessage);
        } else {
            // Logged as "title : message", for example "Notice : Expired".
            PluginLogger.getDefault().log(title + " : " + preparedMessage, false);
        }
    }

    private boolean isUiBundleActive() {
        Bundle bundle = Platform.getBundle("org.eclipse.ui");
        // Only the ACTIVE state counts: an absent bundle, or one installed but not started, gives
        // false.
        return bundle != null && bundle.getState() == Bundle.ACTIVE;
    }

    public void someCheck() {
        LicensePlugin.getDefault().displayMessageIfThereIsOne();
    }
}
