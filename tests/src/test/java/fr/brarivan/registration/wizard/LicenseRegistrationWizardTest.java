/*
 * Opens the registration wizard without blocking and drives its page by setting field texts and
 * sending key-up events. It checks that Finish is enabled only while every required Text field and
 * the first combo hold more than whitespace. It also checks that Finish copies the page's user
 * info to the clipboard, shows a confirmation only for the default wizard, and closes the dialog.
 */
package fr.brarivan.registration.wizard;

import static fr.brarivan.licensing.ui.plugin.UiTestSupport.button;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.findShell;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.press;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.ui;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.waitForShell;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class LicenseRegistrationWizardTest {

    /** Indexes of the page's optional Text fields, City and Comments. */
    private static final int CITY = 5, COMMENTS = 7;

    private static final String CONFIRMATION = "Registration details copied";

    @Test
    public void finishNeedsEveryRequiredFieldAndTheCountry() {
        WizardDialog dialog = open(new LicenseRegistrationWizard());
        ui(() -> {
            Composite page = (Composite) dialog.getCurrentPage().getControl();
            // A mutable copy, because the optional fields are removed from it and the combo is
            // added below.
            List<Control> fields = new ArrayList<>(widgets(page, Text.class));
            assertFalse(finishEnabled(dialog));
            fill(dialog, "x");
            type(fields.get(CITY), "");
            type(fields.get(COMMENTS), "");
            // After every field is filled, blanking City and Comments must still leave Finish
            // enabled.
            assertTrue(finishEnabled(dialog), "City and Comments are optional");
            // Comments is removed before City so that index 5 still points at City; removing City
            // first would shift Comments from 7 to 6.
            fields.remove(COMMENTS);
            fields.remove(CITY);
            fields.add(widgets(page, Combo.class).get(0));
            // Each required field in turn is set to whitespace, which must disable Finish, and is
            // then refilled, so that each field is tested alone.
            for (Control field : fields) {
                type(field, " \t");
                assertFalse(finishEnabled(dialog), "whitespace alone counts as empty");
                type(field, "x");
            }
            // ui needs a value to return, so the result of close is returned.
            return dialog.close();
        });
    }

    @Test
    public void finishCopiesTheDetailsAndConfirmsUnlessSilent() throws Exception {
        // The no-argument wizard confirms; passing false turns the confirmation off.
        assertFinish(new LicenseRegistrationWizard(), true);
        assertFinish(new LicenseRegistrationWizard(false), false);
    }

    private static void assertFinish(LicenseRegistrationWizard wizard, boolean confirms)
            throws Exception {
        WizardDialog dialog = open(wizard);
        String expected = ui(() -> {
            // The text is "value true" or "value false", so the two runs put different text on the
            // clipboard and the first run's text cannot make the second pass.
            fill(dialog, "value " + confirms);
            return ((RegistrationPage) dialog.getCurrentPage()).getUserInfo();
        });
        press(dialog.getShell(), "Finish");
        if (confirms) {
            // The confirmation is modal, so it must be answered before performFinish returns and
            // the wizard closes.
            press(waitForShell(CONFIRMATION), "OK");
        }
        // For the silent wizard, this checks that no confirmation ever opened.
        assertNull(findShell(CONFIRMATION));
        // Waits up to ten seconds, 200 times 50 ms, for the dialog to close; its shell reads as
        // null once it has.
        for (int i = 0; i < 200 && ui(dialog::getShell) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(ui(dialog::getShell), "Finish closes the wizard");
        // The clipboard is read on the UI thread and disposed in finally, as performFinish does
        // with its own.
        assertEquals(expected, ui(() -> {
            Clipboard clipboard = new Clipboard(Display.getDefault());
            try {
                return clipboard.getContents(TextTransfer.getInstance());
            } finally {
                clipboard.dispose();
            }
        }));
    }

    private static WizardDialog open(LicenseRegistrationWizard wizard) {
        return ui(() -> {
            WizardDialog dialog = new WizardDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
            // Without blocking, open returns the dialog to the test instead of running its event
            // loop until the dialog closes.
            dialog.setBlockOnOpen(false);
            dialog.open();
            return dialog;
        });
    }

    /** Fills every field of the current page, the optional ones too, with the value. */
    private static void fill(WizardDialog dialog, String value) {
        Composite page = (Composite) dialog.getCurrentPage().getControl();
        for (Control field : widgets(page, Text.class)) {
            type(field, value);
        }
        // The first combo is filled after the Text fields, with the same value.
        type(widgets(page, Combo.class).get(0), value);
    }

    /** Sets the text as typing does: the page checks completion when a key is released. */
    private static void type(Control field, String value) {
        if (field instanceof Text) {
            ((Text) field).setText(value);
        } else {
            ((Combo) field).setText(value);
        }
        field.notifyListeners(SWT.KeyUp, new Event());
    }

    private static boolean finishEnabled(WizardDialog dialog) {
        // The button is found by its label with any mnemonic ampersand removed.
        return button(dialog.getShell(), "Finish").isEnabled();
    }
}
