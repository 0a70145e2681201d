/*
 * Routes license messages to the user: openInformation expands %-keywords through
 * LicenseUiPlugin.prepareMessage, then opens an information dialog on the active workbench window,
 * or logs "title : message" when no UI is available; someCheck asks the plugin to show any pending
 * validity message.
 */
package fr.brarivan.oo15oo.oo19oo.oo221oo;

import fr.brarivan.licensing.ui.PluginLogger;
import fr.brarivan.licensing.ui.core.BaseMessenger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class LicenseMessages extends BaseMessenger {

	public void openInformation(String title, String message) {
		message = LicenseUiPlugin.getDefault().prepareMessage(message);

		// No UI : Logging
		if (!isUiBundleActive() || (PlatformUI.getWorkbench() == null)
				|| (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)) {
			PluginLogger.getDefault().log(title + " : " + message, false);
		} else {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title,
					message);
		}
	}

	/**
	 * True only if the org.eclipse.ui bundle exists and is ACTIVE; it is tested first, so the
	 * workbench is not queried otherwise.
	 */
	private boolean isUiBundleActive() {
		Bundle uiBundle = Platform.getBundle("org.eclipse.ui");

		return (uiBundle != null) && (uiBundle.getState() == Bundle.ACTIVE);
	}

	public void someCheck() {
		LicenseUiPlugin.getDefault().displayMessageIfThereIsOne();
	}

}
