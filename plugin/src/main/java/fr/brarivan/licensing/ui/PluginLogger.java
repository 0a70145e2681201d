package fr.brarivan.licensing.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages to the Eclipse log of this plug-in's bundle. It does not need the plug-in's
 * activator, so it also works while the plug-in is refused.
 */
public class PluginLogger {

    /**
     * Created once when the class loads, so getDefault never returns null and needs no locking.
     */
    private static final PluginLogger INSTANCE = new PluginLogger();

    public static PluginLogger getDefault() {
        return INSTANCE;
    }

    /**
     * Logs the message as an error when error is true, as an information otherwise.
     */
    public void log(String message, boolean error) {
        // The log is looked up by class on every call, so the status carries this bundle's
        // symbolic name as its plug-in id.
        ILog log = Platform.getLog(PluginLogger.class);
        log.log(new Status(error ? IStatus.ERROR : IStatus.INFO, log.getBundle().getSymbolicName(),
                message));
    }
}
