/*
 * Workbench action that opens the license registration wizard, building it with a false argument.
 * When a window is active and a license with a non-empty validity date is already registered, it
 * first asks whether to get a new license and stops if the user declines.
 */
package fr.brarivan.oo15oo.oo19oo.oo221oo.oo125oo;

import fr.brarivan.licensing.ui.core.LicenseManager;
import fr.brarivan.registration.wizard.LicenseRegistrationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class RegisterLicenseAlternateAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init and used as the parent of the question dialog.
	 */
	private IWorkbenchWindow window;
	
	public RegisterLicenseAlternateAction() {
		
	}

	public void run(IAction action) {
		String validityDate = LicenseManager.getDefault().getValidityDate();
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			// A null or empty validity date means there is no license to confirm, so the wizard
			// opens directly.
			if (validityDate != null && validityDate.length() > 0) {
				if (!MessageDialog
						.openQuestion(window.getShell(), "A License is already registered", "You already have a license expiring on " + validityDate + "\n\n This license might not cover the product you want to use, would you like to get a new license?")) {
					return;
				}
			}
		}

		LicenseRegistrationWizard wizard = new LicenseRegistrationWizard(false);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard);
		dialog.setPageSize(600, 500);
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// not used yet.
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
