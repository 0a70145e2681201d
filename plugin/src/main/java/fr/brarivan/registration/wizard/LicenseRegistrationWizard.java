package fr.brarivan.registration.wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Collects the registration details on one page and, on Finish, puts them on the clipboard so
 * that the user can send them to register.
 */
public class LicenseRegistrationWizard extends Wizard {

	/**
	 * Whether Finish tells the user that the details are on the clipboard.
	 */
	private final boolean confirm;

	private RegistrationPage registrationPage;

	/**
	 * The default shows the confirmation after copying.
	 */
	public LicenseRegistrationWizard() {
		this(true);
	}

	public LicenseRegistrationWizard(boolean confirm) {
		this.confirm = confirm;
		setWindowTitle("License Registration");
	}

	@Override
	public void addPages() {
		// Kept in a field because performFinish reads the details from it.
		registrationPage = new RegistrationPage();
		addPage(registrationPage);
	}

	@Override
	public boolean performFinish() {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		clipboard.setContents(new Object[] { registrationPage.getUserInfo() },
				new Transfer[] { TextTransfer.getInstance() });
		// Disposing frees the clipboard's system resources. Per SWT, the copied text stays on the
		// system clipboard afterwards.
		clipboard.dispose();
		if (confirm) {
			MessageDialog.openInformation(getShell(), "Registration details copied",
					"Your registration details have been copied to the clipboard. Please send them to us to register your license.");
		}
		// Always true, so the wizard closes after Finish.
		return true;
	}
}
