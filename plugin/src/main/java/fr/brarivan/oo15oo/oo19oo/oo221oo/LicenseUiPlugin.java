package fr.brarivan.oo15oo.oo19oo.oo221oo;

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
 * The activator class controls the plug-in life cycle
 */
public class LicenseUiPlugin extends AbstractUIPlugin {

	/**
	 * A flag used to display a message only once
	 */
	public boolean displayed = false;

	// The shared instance
	private static LicenseUiPlugin instance;
	/**
	 * Indicates there is a message waiting for display but the platform wasn't
	 * ready.
	 */
	public boolean couldNotDisplayBecauseThePlatformWasNotReady;
	private static final String LICENSE_SERVER_PROPERTY = "OBEO_LICENSE_SERVER_CONFIGURATION";

	private Map<String, String> messages;
	private static final String BRANDING_EXTENSION_POINT = "fr.brarivan.oo15oo.oo19oo.oo221oo.branding_specialization";
	public static final boolean IS_ECLIPSE_RUNNING;

	static {
		// Platform.isRunning is guarded with Throwable so this class can load even when the
		// runtime classes are missing; the flag then stays false.
		boolean result = false;
		try {
			result = Platform.isRunning();
		} catch (Throwable unusedThrowable) {
			// platform not available
		}
		IS_ECLIPSE_RUNNING = result;
	}

	/**
	 * The constructor
	 */
	public LicenseUiPlugin() {
		// The shared instance is whichever object was constructed last, until stop clears it.
		instance = this;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The plug-in only reaches super.start when setIssueFlag throws a CoreException; if it
		// returns normally, an error dialog may be shown and the plug-in is stopped instead of
		// started.
		try {
			LicenseManager.getDefault().setIssueFlag("license.issue.mda.tools.ui", false);
			if (platformReadyToDisplay()) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "License issue",
						"Your license isn't valid");
			}
			// Stopping here also clears the shared instance, so getDefault returns null
			// afterwards.
			stop(context);
			return;
		} catch (CoreException unusedException) {
	    	super.start(context);
		}
	}

	/**
	 * Decides when it is ok to display a message based on the workbench
	 * existence.
	 * 
	 * @return true if ok to display a message now, false otherwise
	 */
	public boolean platformReadyToDisplay() {
		// Both checks are needed: a running workbench can still have no active window during
		// startup, and the dialogs below need its shell.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		instance = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static LicenseUiPlugin getDefault() {
		return instance;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("fr.brarivan.oo15oo.oo19oo.oo221oo", path);
	}

	/**
	 * Displays a message if necessary.
	 */
	void displayMessageIfThereIsOne() {
		final String validityMessage = LicenseManager.getDefault().getMessage();
		if (validityMessage != null && validityMessage.length() > 0) {
			// When the server property is set to a non-blank value, the message is only logged at
			// INFO and no dialog is shown.
			final String serverConfiguration = System.getProperty(LICENSE_SERVER_PROPERTY, "");
			if (serverConfiguration == null || serverConfiguration.trim().length() == 0) {
				// The dialog runs later on the UI thread, so the platform-ready check is made
				// there, not at call time.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// displayed is only set once the dialog actually opens, so a call made
						// before the window exists can try again later.
						if (!getDefault().displayed) {
							if (getDefault().platformReadyToDisplay()) {
								getDefault().displayed = true;
								MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
										.getShell(), "Obeo License Restriction",
										"The use of this software is subject to the following restriction/notice : \n\n" + validityMessage);
							} else {
								// Marks the message as pending so displayMessageIfOneIsWaiting can
								// show it once the workbench is ready.
								getDefault().couldNotDisplayBecauseThePlatformWasNotReady = true;
							}
						}
					}
				});
			} else {
				getLog()
						.log(
								new Status(
										IStatus.INFO,
										"org.eclipse.core.resources",
										"A license server key is configured, though one of your local licenses has the following message : "
												+ validityMessage));
			}
		}
	}

	/**
	 * Displays a message if one is waiting because it couldn't be displayed
	 * sooner.
	 */
	void displayMessageIfOneIsWaiting() {
		// Does nothing unless an earlier attempt found the platform not ready.
		if (getDefault().couldNotDisplayBecauseThePlatformWasNotReady) {
			displayMessageIfThereIsOne();
		}
	}

	private String translate(String key) {
		// Messages are loaded once, on first use; later calls only read the map.
		if (messages == null) {
			messages = new HashMap<String, String>();
			// load default messages
			loadMessages(FileLocator.find(getDefault().getBundle(), new Path("/plugin.properties"), null));

			// specialized bundles might have more
			if (IS_ECLIPSE_RUNNING) {
				// Branding bundles load after the defaults, so a key they repeat replaces the
				// default text.
				IExtension[] extensions = getExtensions(BRANDING_EXTENSION_POINT);
				for (IExtension extension : extensions) {
					IConfigurationElement[] configElements = extension.getConfigurationElements();
					for (IConfigurationElement element : configElements) {
						String fileName = element.getAttribute("file");

						if (fileName != null) {
							Bundle bundle = Platform.getBundle(extension.getContributor().getName());
							if (bundle != null) {
								loadMessages(FileLocator.find(bundle, new Path(fileName), null));
							}
						}
					}
				}
			}
		}
		String message = messages.get(key);
		if (message == null) {
			// An unknown key is returned unchanged, so a missing entry shows the bare key name.
			message = key;
		}
		return message;
	}

	private ResourceBundle loadMessages(URL url) {
		InputStream stream = null;
		ResourceBundle bundle = null;

		// the properties file may not exist
		if (url == null) {
			// Returns null with the map left as it is when the file is not found.
			return bundle;
		}

		try {
			stream = url.openStream();
			bundle = new PropertyResourceBundle(stream);
			stream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bundle != null) {
			// Keys are copied into the shared map; the returned bundle is not needed for lookups.
			for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				messages.put(key, bundle.getString(key));
			}
		}
		return bundle;
	}

	public String prepareMessage(String message) {
		// are there keywords to replace ?
		if (message != null && message.indexOf('%') != -1) {
			message = message.replace("%RegisterInstructions", translate("RegisterInstructions"));
			message = message.replace("%ProductName", translate("ProductName"));
			message = message.replace("%RegisterMail", translate("RegisterMail"));
		}

		return message;
	}

	private static IExtension[] getExtensions(String extensionPointId) {
		// Starts as an empty array so callers can loop without a null check when the extension
		// point is not defined.
		IExtension[] result = new IExtension[0];
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(extensionPointId);
		if (extensionPoint != null) {
			result = extensionPoint.getExtensions();
		}
		return result;
	}
}
