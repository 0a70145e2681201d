/*
 * Workbench action that opens the license registration wizard. When a validity date is recorded
 * and a workbench window is active, it first asks whether to get a new license and stops if the
 * user declines. Otherwise the wizard opens straight away in a 600 by 500 dialog. The window given
 * to init supplies the question's shell, so init must run before run.
 */
package fr.brarivan.licensing.ui.plugin.actions;

import fr.brarivan.licensing.ui.core.LicenseManager;
import fr.brarivan.registration.wizard.LicenseRegistrationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class LicenseRegistrationAction implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;

    public LicenseRegistrationAction() {
    }

    public void run(IAction action) {
        String validityDate = LicenseManager.getDefault().getValidityDate();
        // A null or empty validity date means no license is recorded, so the question is skipped.
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && validityDate != null
                && validityDate.length() > 0) {
            if (!MessageDialog
                    .openQuestion(
                            window.getShell(),
                            "A License is already registered",
                            "You already have a license expiring on " + validityDate
                                    + "\n\n This license might not cover the product you want to use, would you like to get a new license?")) {
                // Answering No keeps the current license and opens no wizard.
                return;
            }
        }
        LicenseRegistrationWizard wizard = new LicenseRegistrationWizard();
        // The wizard's parent shell comes from the window active at run time, not from the stored
        // window.
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell(), wizard);
        dialog.setPageSize(600, 500);
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;

    }

}
