package fr.brarivan.licensing.ui.plugin;

import fr.brarivan.licensing.ui.core.LicenseManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class LicensePlugin extends AbstractUIPlugin {

    /**
     * Set just before the warning dialog opens, so any later call to displayMessageIfThereIsOne
     * never opens a second one.
     */
    public boolean displayed = false;

    private static LicensePlugin instance;

    /**
     * Set when a message existed but no workbench window was there to show it.
     * displayMessageIfOneIsWaiting retries only when this is true.
     */
    public boolean couldNotDisplayBecauseThePlatformWasNotReady;

    private static final String LICENSE_SERVER_PROPERTY = "OBEO_LICENSE_SERVER_CONFIGURATION";

    private Map<String, String> messages;

    private static final String BRANDING_EXTENSION_POINT = "fr.brarivan.oo15oo.oo19oo.oo221oo.branding_specialization";

    public static final boolean IS_ECLIPSE_RUNNING;

    static {
        // Platform.isRunning can throw when this class is loaded outside a running OSGi framework.
        // Any Throwable is swallowed, so IS_ECLIPSE_RUNNING is then false and translate skips the
        // branding extensions.
        boolean result = false;
        try {
            result = Platform.isRunning();
        } catch (Throwable t) {
        } // ignore
        IS_ECLIPSE_RUNNING = result;
    }

    /**
     * The constructor
     */
    public LicensePlugin() {
        // getDefault returns this instance until stop clears it. After stop, getDefault returns
        // null.
        instance = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        // The plug-in only starts normally when the license check throws a CoreException;
        // otherwise an error is shown and the plug-in is stopped.
        try {
            LicenseManager.getDefault().setIssueFlag("license.issue.mda.tools.ui", false);
            if (platformReadyToDisplay()) {
                MessageDialog.openError(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "License issue",
                        "Your license isn't valid");
            }
            stop(context);
        } catch (CoreException e) {
            super.start(context);
        }

    }

    /**
     * Dialogs are parented on the active window's shell, so both the running workbench and a
     * non-null active window are required.
     */
    public boolean platformReadyToDisplay() {
        if (PlatformUI.isWorkbenchRunning()
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
            return true;
        }
        // don't display yet
        return false;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        instance = null;
    }

    /**
     * Returns the shared instance.
     */
    public static LicensePlugin getDefault() {
        return instance;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin("fr.brarivan.oo15oo.oo19oo.oo221oo", path);
    }

    /**
     * Displays a message if there is one
     */
    void displayMessageIfThereIsOne() {
        final String licenseMessage = LicenseManager.getDefault().getMessage();

        // A null or empty message is neither shown nor logged.
        if (licenseMessage != null && licenseMessage.length() > 0) {
            // When a license server is configured, the message is only logged.
            final String property = System.getProperty(LICENSE_SERVER_PROPERTY, "");
            // A missing or blank server property means a dialog is shown; any other value means
            // the message is only logged.
            if (property == null || property.trim().length() == 0) {
                // The dialog is queued on the UI thread because the caller may be on another
                // thread. It opens later, not before this method returns.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // All queued runnables run one after another on the UI thread, so this
                        // check still lets at most one dialog open.
                        if (!getDefault().displayed) {
                            if (getDefault().platformReadyToDisplay()) {
                                // Set before openWarning, which blocks until the dialog is closed.
                                getDefault().displayed = true;
                                MessageDialog.openWarning(PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow().getShell(),
                                        "Examplesoft License Restriction",
                                        "The use of this software is subject to the following restriction/notice : \n\n"
                                                + licenseMessage);
                            } else {
                                getDefault().couldNotDisplayBecauseThePlatformWasNotReady = true;
                            }
                        }
                    }
                });
            } else {
                getLog().log(
                        new Status(
                                IStatus.INFO,
                                "org.eclipse.core.resources",
                                "A license server key is configured, though one of your local licenses has the following message : "
                                        + licenseMessage));
            }
        }
    }

    /**
     * Displays a message if one was waiting for the platform to be ready.
     */
    void displayMessageIfOneIsWaiting() {
        // Does nothing unless an earlier attempt found the platform not ready.
        if (LicensePlugin.getDefault().couldNotDisplayBecauseThePlatformWasNotReady) {
            displayMessageIfThereIsOne();
        }
    }

    /**
     * Translates a message from its key.
     * @param key the message key
     * @return the localised message
     */
    private String translate(String key) {
        // Messages are loaded once, on the first translate call, and then kept in memory.
        if (messages == null) {
            messages = new HashMap<String, String>();
            // plugin.properties is loaded first and the branding files after it. A later put
            // overwrites an earlier one, so a branding file wins for a duplicated key.
            loadMessageBundle(FileLocator.find(getDefault().getBundle(),
                    new Path("/plugin.properties"), null));
            if (IS_ECLIPSE_RUNNING) {
                IExtension[] extensions = getExtensions(BRANDING_EXTENSION_POINT);
                for (int i = 0; i < extensions.length; i++) {
                    IExtension extension = extensions[i];
                    IConfigurationElement[] elements = extension.getConfigurationElements();
                    for (int j = 0; j < elements.length; j++) {
                        String fileName = elements[j].getAttribute("file");
                        if (fileName != null) {
                            // The "file" path is resolved inside the contributing bundle, not
                            // inside this plug-in.
                            Bundle bundle = Platform.getBundle(extension.getContributor().getName());
                            if (bundle != null)
                                loadMessageBundle(FileLocator.find(bundle, new Path(fileName), null));
                        }
                    }
                }

            }
        }
        // An unknown key falls back to itself. For example, translate("ProductName") returns
        // "ProductName" when no file defines it.
        String value = messages.get(key);
        if (value == null)
            value = key;
        return value;
    }

    /**
     * Loads messages from the given URL into the message map.
     * @param url URL to load messages from
     * @return Loaded resource bundle
     */
    private ResourceBundle loadMessageBundle(URL url) {
        // On an IOException the trace is printed, null is returned and the message map is left
        // unchanged.
        InputStream stream = null;
        ResourceBundle value = null;

        try {
            stream = url.openStream();
            value = new PropertyResourceBundle(stream);
            stream.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (value != null) {
            Enumeration<String> keys = value.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                messages.put(key, value.getString(key));
            }
        }
        return value;
    }

    /**
     * Prepares a message replacing place holders with localised message values.
     * @param message the message to prepare
     * @return prepared message
     */
    public String prepareMessage(String message) {
        // A null message, or one without '%', is returned unchanged. Each placeholder is replaced
        // at every occurrence. For example, "Mail %RegisterMail" becomes "Mail " followed by the
        // translated RegisterMail value.
        if (message != null && message.indexOf('%') != -1) {
            message = message.replace("%RegisterInstructions", translate("RegisterInstructions")); //$NON-NLS-1$ //$NON-NLS-2$
            message = message.replace("%ProductName", translate("ProductName")); //$NON-NLS-1$ //$NON-NLS-2$
            message = message.replace("%RegisterMail", translate("RegisterMail")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return message;
    }

    /**
     * Returns an array of all known extensions based on the given extension point, or an empty array
     * if there are no known extensions based on the given extension point.
     * @param extensionPointId the identifier of the desired extension point
     */
    private static IExtension[] getExtensions(String extensionPointId) {
        // Starts as an empty array, so callers can loop without a null check when the extension
        // point is not registered.
        IExtension[] extensions = new IExtension[0];
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(extensionPointId);

        if (point != null)
            extensions = point.getExtensions();

        return extensions;
    }
}
