/*
 * Builds a wizard page whose SWT form collects a user's registration details and tracks whether
 * the required inputs are filled. createControl creates a root composite, registers it as the page
 * control, then has createForm lay out a three-column grid of rows. createForm records the
 * required Text inputs in requiredFields and attaches one shared key listener to them and to the
 * country combo. On each key release that listener recomputes completion through isPageComplete.
 * getUserInfo reads every input into a newline-separated text block.
 */
package fr.brarivan.registration.wizard;

import fr.brarivan.licensing.ui.plugin.LicensePlugin;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegistrationPage extends WizardPage {

	private Composite root;

	private Text firstNameField;

	private Text lastNameField;

	private Text emailField;

	private Text organizationField;

	private Text phoneField;

	private Text addressField;

	private Combo countryCombo;

	private Text jobPositionField;

	private Text commentsField;

	/**
	 * Required Text inputs in insertion order, filled only while createForm runs and read by the
	 * listener loop and isPageComplete.
	 */
	private Set<Text> requiredFields = new LinkedHashSet<Text>();

	protected RegistrationPage() {
		super("Registration Informations");
		setTitle("Registration");
		setImageDescriptor(LicensePlugin.getImageDescriptor("icons/install_wiz.png"));
		setDescription("Please fill in the fields below.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite parent) {
		// root is assigned before createForm runs because createForm sets its layout through the
		// field, not through its parameter.
		root = new Composite(parent, SWT.NONE);
		setControl(root);
		createForm(root);
	}

	private Group createForm(Composite parent) {
		// FillLayout makes the single Group fill the whole page.
		root.setLayout(new FillLayout(SWT.HORIZONTAL));
		Group control = new Group(parent, SWT.NONE);
		// Each row creates exactly three widgets in order: an empty spacer label, a right-aligned
		// caption and a filling input. An extra or missing widget shifts every later row across
		// columns.
		GridLayout gl = new GridLayout(3, false);
		gl.verticalSpacing = 15;
		gl.horizontalSpacing = 10;
		control.setLayout(gl);

		// First Name Row
		new Label(control, SWT.NONE);
		Label firstNameLabel = new Label(control, SWT.NONE);
		firstNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		firstNameLabel.setText("First Name*:");

		firstNameField = new Text(control, SWT.BORDER);
		firstNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Last Name Row
		requiredFields.add(firstNameField);
		new Label(control, SWT.NONE);
		Label lastNameLabel = new Label(control, SWT.NONE);
		lastNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lastNameLabel.setText("Last Name*:");

		lastNameField = new Text(control, SWT.BORDER);
		lastNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// email Row
		new Label(control, SWT.NONE);
		// Adding to requiredFields creates no widget, so where these calls sit among the row code
		// does not affect the grid.
		requiredFields.add(lastNameField);
		Label emailLabel = new Label(control, SWT.NONE);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		emailLabel.setText("Email*:");

		emailField = new Text(control, SWT.BORDER);
		emailField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		requiredFields.add(emailField);

		// Organization Row
		new Label(control, SWT.NONE);
		Label organizationLabel = new Label(control, SWT.NONE);
		organizationLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		organizationLabel.setText("Organization*:");

		organizationField = new Text(control, SWT.BORDER);
		organizationField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		requiredFields.add(organizationField);

		// Phone Row
		new Label(control, SWT.NONE);
		Label phoneLabel = new Label(control, SWT.NONE);
		phoneLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		phoneLabel.setText("Phone*:");

		phoneField = new Text(control, SWT.BORDER);
		phoneField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Address Row
		new Label(control, SWT.NONE);
		requiredFields.add(phoneField);
		Label addressLabel = new Label(control, SWT.NONE);
		addressLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// This field is not added to requiredFields, so it may stay blank.
		addressLabel.setText("City:");

		addressField = new Text(control, SWT.BORDER);
		addressField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// country row
		new Label(control, SWT.NONE);
		Label countryLabel = new Label(control, SWT.NONE);
		countryLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		countryLabel.setText("Country*:");

		// With SWT.NONE the combo is editable, so any typed text, not just a listed country,
		// satisfies the check in isPageComplete.
		countryCombo = new Combo(control, SWT.NONE);
		countryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// This spacer starts the Job Position row; filling the combo's items below adds no
		// widgets, so the grid order holds.
		new Label(control, SWT.NONE);
		String[] countries = Locale.getISOCountries();
		for (String countryCode : countries) {
			// An empty language with an ISO country code yields a locale whose display country is
			// the name in the default locale. Names are added in ISO code order, not sorted by
			// name.
			Locale locale = new Locale("", countryCode);
			if (locale != null && locale.getDisplayCountry() != null) {
				countryCombo.add(locale.getDisplayCountry());
			}
		}

		// Job Position
		Label jobPositionLabel = new Label(control, SWT.NONE);
		jobPositionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		jobPositionLabel.setText("Job Position*:");

		jobPositionField = new Text(control, SWT.BORDER);
		jobPositionField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Comments Row
		new Label(control, SWT.NONE);
		requiredFields.add(jobPositionField);
		Label commentsLabel = new Label(control, SWT.NONE);
		commentsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		commentsLabel.setText("Comments:");

		// Multi-line and wrapping with a 60-pixel height hint; it is not required.
		commentsField = new Text(control, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridData commentsData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		commentsData.heightHint = 60;
		commentsField.setLayoutData(commentsData);

		KeyListener kl = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Nothing to do
			}

			// Checking on release means the field text already includes the typed character. Only
			// key releases in the listened controls trigger this, so a mouse choice from the combo
			// list updates nothing by itself.
			public void keyReleased(KeyEvent e) {
				setPageComplete(isPageComplete());
			}
		};

		for (Text field : requiredFields) {
			field.addKeyListener(kl);
		}
		countryCombo.addKeyListener(kl);

		return control;
	}

	@Override
	public boolean isPageComplete() {
		// A field counts as blank when it is empty after trimming, so "   " fails. The loop
		// returns false at the first blank field.
		for (Text field : requiredFields) {
			if (field.getText() == null || field.getText().trim().length() == 0) {
				return false;
			}
		}
		// The combo is checked separately because it is not a Text and so is not in
		// requiredFields.
		if (countryCombo.getText() == null || countryCombo.getText().trim().length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Collects user info into a String.
	 * 
	 * @return Collected user info
	 */
	public String getUserInfo() {
		// Each line is "Label:value" with no space, for example "First Name:Ann\n". Values are not
		// escaped, so multi-line comments add extra lines. The fields exist only after
		// createControl has run.
		String info = "";
		info += "First Name:" + firstNameField.getText() + "\n";
		info += "Last Name:" + lastNameField.getText() + "\n";
		info += "Email:" + emailField.getText() + "\n";
		info += "Organization:" + organizationField.getText() + "\n";
		info += "Phone:" + phoneField.getText() + "\n";
		info += "Address:" + addressField.getText() + "\n";
		info += "Country:" + countryCombo.getText() + "\n";
		info += "Job Position:" + jobPositionField.getText() + "\n";
		info += "Comments:" + commentsField.getText() + "\n";
		return info;
	}

}
