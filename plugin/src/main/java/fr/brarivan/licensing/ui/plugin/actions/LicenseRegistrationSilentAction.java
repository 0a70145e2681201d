/*
 * Same registration flow as LicenseRegistrationAction: a recorded validity date with an active
 * window leads to a yes/no question first, and declining ends the action. The one difference is
 * that the wizard is built with false as its argument; the wizard itself defines what that flag
 * changes. The wizard then opens in a 600 by 500 dialog parented to the active window's shell.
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

public class LicenseRegistrationSilentAction implements
        IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;

    public LicenseRegistrationSilentAction() {
    }

    public void run(IAction action) {
        String validityDate = LicenseManager.getDefault().getValidityDate();
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                && validityDate != null && validityDate.length() > 0) {
            // The question's shell comes from the window stored by init, so init must have been
            // called first.
            if (!MessageDialog
                    .openQuestion(
                            window.getShell(),
                            "A License is already registered",
                            "You already have a license expiring on "
                                    + validityDate
                                    + "\n\n This license might not cover the product you want to use, would you like to get a new license?")) {
                return;
            }
        }
        // Passing false is the only difference from the other action's run.
        LicenseRegistrationWizard wizard = new LicenseRegistrationWizard(false);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), wizard);
        dialog.setPageSize(600, 500);
        // open blocks until the wizard closes, since JFace dialogs block on open by default.
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        // Kept only to give the confirmation question its parent shell.
        this.window = window;

    }

}
