/*
 * Stand-in for the licensing core, which is not part of this project.
 */
package fr.brarivan.licensing.ui.core;

/**
 * Receives the notices of the licensing core. Subclasses are contributed to the extension point
 * fr.brarivan.licensing.ui.core.messenger.
 */
public abstract class BaseMessenger {

    /**
     * Shows a notice to the user. The message may hold placeholders such as %RegisterInstructions.
     */
    public abstract void openInformation(String title, String message);

    /**
     * Called after each licence check, so that a pending licence message can be shown.
     */
    public abstract void someCheck();
}
