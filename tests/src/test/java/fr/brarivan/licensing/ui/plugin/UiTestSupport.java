package fr.brarivan.licensing.ui.plugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Reaches the workbench's UI thread from the test thread, and finds and answers its dialogs, so
 * that no dialog waits for a person.
 */
public final class UiTestSupport {

    private UiTestSupport() {
    }

    public static <T> T ui(SwtCallable<T, RuntimeException> call) {
        // Blocks the test thread until the UI thread returns a value; a call that opens a modal
        // dialog would not return until the dialog closed.
        return Display.getDefault().syncCall(call);
    }

    /** Runs on a later turn of the UI thread, for work that may open a modal dialog. */
    public static void later(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** The open shell with this title, waited for up to ten seconds. */
    public static Shell waitForShell(String title) throws InterruptedException {
        // 200 tries 50 ms apart give the ten seconds.
        for (int i = 0; i < 200; i++) {
            Shell shell = findShell(title);
            if (shell != null) {
                return shell;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"" + title + "\" opened");
    }

    /** The open shell with this title once the UI thread has run what was queued, or null. */
    public static Shell findShell(String title) {
        return ui(() -> {
            for (Shell shell : Display.getDefault().getShells()) {
                // Hidden shells are skipped, so a dialog that has closed is not found.
                if (shell.isVisible() && title.equals(shell.getText())) {
                    return shell;
                }
            }
            return null;
        });
    }

    /** The text of the shell's labels, where a message dialog holds its message. */
    public static String labels(Shell shell) {
        return ui(() -> {
            StringBuilder text = new StringBuilder();
            for (Label label : widgets(shell, Label.class)) {
                text.append(label.getText()).append('\n');
            }
            return text.toString();
        });
    }

    /** Presses the shell's button with this label ("OK", "No", "Finish"...) on a later turn. */
    public static void press(Shell shell, String label) {
        // Queued, because the press may close this dialog or open another modal one, which would
        // hold a synchronous call.
        later(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()));
    }

    /**
     * Reads widgets, so it must be called on the UI thread.
     */
    public static Button button(Shell shell, String label) {
        for (Button button : widgets(shell, Button.class)) {
            // Mnemonic markers are dropped, so "&OK" matches "OK".
            if (button.getText().replace("&", "").equals(label)) {
                return button;
            }
        }
        throw new AssertionError("No button " + label);
    }

    /** The widgets of this type under parent, in the order they were created. */
    public static <T extends Control> List<T> widgets(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(widgets((Composite) child, type));
            }
        }
        return found;
    }

    /** The messages written to the Eclipse log while the runnable ran. */
    public static List<String> logged(Runnable runnable) {
        List<String> messages = new ArrayList<>();
        // Only the status message is kept, not its plug-in or severity.
        ILogListener listener = (status, plugin) -> messages.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            runnable.run();
        } finally {
            // Removed even when the runnable throws, so later entries are not collected.
            Platform.removeLogListener(listener);
        }
        return messages;
    }
}
