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

/**
 * Implementation of the Register License Action.
 * 
 * @see IWorkbenchWindowActionDelegate
 */
public class RegisterLicenseAction implements IWorkbenchWindowActionDelegate {
	/**
	 * The Window which is registering for a License.
	 */
	private IWorkbenchWindow window;

	/**
	 * The constructor of the Register License Action.
	 */
	public RegisterLicenseAction() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.
	 * action.IAction)
	 */
	public void run(IAction action) {
		String validityDate = LicenseManager.getDefault().getValidityDate();
		// The "already registered" question is skipped when there is no active window or no
		// validity date; the wizard is then opened directly.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			if (validityDate != null && validityDate.length() > 0) {
				// The question uses the window given to init, while the wizard below uses the
				// active window's shell.
				if (!MessageDialog
						.openQuestion(window.getShell(), "A License is already registered", "You already have a license expiring on " + validityDate + "\n\n This license might not cover the product you want to use, would you like to get a new license?")) {
					// Answering no leaves the current license and opens no wizard.
					return;
				}
			}
		}

		LicenseRegistrationWizard wizard = new LicenseRegistrationWizard();
		// This still calls getShell on the active window, so it assumes one exists even when the
		// check above failed.
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard);
		// Fixed page size of 600 by 500 for the wizard pages.
		dialog.setPageSize(600, 500);
		dialog.open();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// not used yet.
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {

	}

	/**
	 * Keeps the window used to open the question dialog.
	 * 
	 * @param window
	 *            We will use this window to create a Register License Dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		// Kept only to parent the question dialog in run.
		this.window = window;
	}
}
