/*
 * Runs each of the two Help menu registration actions in the active workbench window. With no
 * validity date set, an action opens the registration wizard, which the test cancels. With a date
 * set, it first opens a question dialog that shows the date, and answering No opens no wizard.
 */
package fr.brarivan.licensing.ui.plugin;

import static fr.brarivan.licensing.ui.plugin.UiTestSupport.findShell;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.labels;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.later;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.press;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.ui;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.waitForShell;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.licensing.ui.core.LicenseManager;
import fr.brarivan.licensing.ui.plugin.actions.LicenseRegistrationAction;
import fr.brarivan.licensing.ui.plugin.actions.LicenseRegistrationSilentAction;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class RegistrationActionsTest {

    private static final String WIZARD = "License Registration";

    @AfterEach
    public void removeTheValidityDate() {
        // Clears the shared validity date so a failing test does not leave a licence registered
        // for later tests.
        LicenseManager.getDefault().setValidityDate(null);
    }

    @Test
    public void helpMenuActionsOpenTheWizardOrAskFirst() throws Exception {
        // getActiveWorkbenchWindow returns null off the UI thread, so the window is read through
        // ui.
        IWorkbenchWindow window = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        for (IWorkbenchWindowActionDelegate action : new IWorkbenchWindowActionDelegate[] {
                new LicenseRegistrationAction(), new LicenseRegistrationSilentAction() }) {
            action.init(window);
            // Reset on each pass because the previous pass left a date set.
            LicenseManager.getDefault().setValidityDate(null);
            // Queued with later, because run opens a modal dialog that would otherwise block the
            // test thread until it is answered.
            later(() -> action.run(null));
            press(waitForShell(WIZARD), "Cancel");

            LicenseManager.getDefault().setValidityDate("2027-06-30");
            later(() -> action.run(null));
            Shell question = waitForShell("A License is already registered");
            assertTrue(labels(question).contains("2027-06-30"));
            press(question, "No");
            assertNull(findShell(WIZARD), "answering No opens no wizard");
        }
    }
}
