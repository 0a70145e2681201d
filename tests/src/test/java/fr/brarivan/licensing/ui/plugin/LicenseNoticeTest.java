/*
 * Drives the plug-in's licence messenger directly and checks several behaviours. Notices have
 * their placeholders replaced and are logged when called off the UI thread, or shown in a dialog
 * on it. A pending licence message opens its warning once, or is only logged while the licence
 * server property is set. An empty message does nothing, and startup opens a warning only when one
 * is flagged as waiting. The shared licence message is cleared after each test.
 */
package fr.brarivan.licensing.ui.plugin;

import static fr.brarivan.licensing.ui.plugin.UiTestSupport.findShell;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.labels;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.later;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.logged;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.press;
import static fr.brarivan.licensing.ui.plugin.UiTestSupport.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.licensing.ui.core.LicenseManager;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The notices that the licensing core hands to the plug-in's messenger. They begin behind the
 * licence check: each test creates the plug-in instance itself.
 */
public class LicenseNoticeTest {

    private static final String WARNING = "Examplesoft License Restriction";

    private final LicenseInformationMessenger messenger = new LicenseInformationMessenger();

    @AfterEach
    public void removeTheLicenseMessage() {
        LicenseManager.getDefault().setMessage(null);
    }

    @Test
    public void informationIsTranslatedThenShownOrLogged() throws Exception {
        new LicensePlugin();
        String message = "%ProductName: write to %RegisterMail";
        // ProductName comes from plugin.properties, RegisterMail from the fragment's branding file.
        String expected = "Examplesoft: write to branding@tests.example";
        // Called on the test thread, the notice is written to the log as "title : message" instead
        // of opening a window.
        assertTrue(logged(() -> messenger.openInformation("Notice", message))
                .contains("Notice : " + expected), "no window on this thread: logged");
        // Queued on the UI thread, the same notice opens a dialog titled "Notice" whose labels
        // hold the translated text.
        later(() -> messenger.openInformation("Notice", message));
        Shell dialog = waitForShell("Notice");
        assertTrue(labels(dialog).contains(expected));
        press(dialog, "OK");
    }

    @Test
    public void licenseMessageIsShownOnceOrLoggedForALicenseServer() throws Exception {
        LicenseManager.getDefault().setMessage("Evaluation copy");
        new LicensePlugin();
        // Two checks in a row: the second must not open a second warning.
        messenger.someCheck();
        messenger.someCheck();
        Shell warning = waitForShell(WARNING);
        assertTrue(labels(warning).contains("Evaluation copy"));
        press(warning, "OK");
        // findShell runs on the UI thread after the queued press, so the first warning is closed
        // by then.
        assertNull(findShell(WARNING), "the warning opens once");

        // The property name is private, so it is read by reflection; a static field is read with a
        // null target.
        Field field = LicensePlugin.class.getDeclaredField("LICENSE_SERVER_PROPERTY");
        field.setAccessible(true);
        String property = (String) field.get(null);
        new LicensePlugin();
        System.setProperty(property, "localhost");
        try {
            List<String> log = logged(messenger::someCheck);
            assertTrue(log.stream().anyMatch(entry -> entry.endsWith(": Evaluation copy")));
        } finally {
            // Cleared in finally so that a failing assertion does not leave the property set for
            // later tests.
            System.clearProperty(property);
        }
        // While the property is set, the message only goes to the log and no warning opens.
        assertNull(findShell(WARNING));
    }

    @Test
    public void emptyLicenseMessageDoesNothing() {
        LicenseManager.getDefault().setMessage("");
        new LicensePlugin();
        // An empty message writes nothing to the log and opens no warning.
        assertEquals(List.of(), logged(messenger::someCheck));
        assertNull(findShell(WARNING));
    }

    @Test
    public void startupShowsTheMessageThatWasWaiting() throws Exception {
        LicenseManager.getDefault().setMessage("Evaluation copy");
        new LicensePlugin();
        new LicenseStartup().earlyStartup();
        // With no waiting flag set, startup opens no warning even though a licence message exists.
        assertNull(findShell(WARNING), "nothing was waiting");

        // Marks the newest instance as having a message it could not show, so startup must now
        // open the warning.
        new LicensePlugin().couldNotDisplayBecauseThePlatformWasNotReady = true;
        new LicenseStartup().earlyStartup();
        press(waitForShell(WARNING), "OK");
    }
}
