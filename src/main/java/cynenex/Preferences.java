/*
 * Lets the user edit PopupSettings' connection and machine-name values, with the fields filled
 * from the settings when the dialog is built. Saving parses both port numbers before writing
 * anything, then writes every field back, calls settings.save and closes.
 */
package cynenex;

import Abacus.InstanceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Preferences window over the PopupSettings that the program reads.
 */
public class Preferences extends JDialog {

	/**
	 * Field initializers run in order, so settings is ready before the fields below read it.
	 */
	PopupSettings settings = InstanceManager.getInstance().getUIManager().getPopupSettings();
	JTextField serverAddress = new JTextField(settings.getServerAddress(), 20);
	JTextField serverPort = new JTextField(String.valueOf(settings.getServerPort()), 6);
	JCheckBox useServerIP = new JCheckBox("Use the server's IP address", settings.getUserServerIP());
	JTextField localPort = new JTextField(String.valueOf(settings.getLocalPort()), 6);
	/** machine name type 1 is the full host name, 2 the host name without ".local" */
	JComboBox machineNameType = new JComboBox(new String[] {"Full host name", "Host name without .local"});
	JCheckBox registerFullName = new JCheckBox("Register the user's full name", settings.getRegisterUserFullName());
	JLabel message = new JLabel(" ");
	JButton saveButton = new JButton("Save");
	JButton cancelButton = new JButton("Cancel");

	public Preferences() {
		setTitle("Preferences");
		// A stored type of 1 selects index 0, and any other value selects index 1.
		machineNameType.setSelectedIndex(settings.getMacNameType() == 1 ? 0 : 1);
		// When the data cache locks the server settings, the address and port fields become
		// read-only, but their text is still written back on save.
		boolean locked = InstanceManager.getInstance().getDatacache("", "", 0).popupconfig.lock_serversettings;
		serverAddress.setEditable(!locked);
		serverPort.setEditable(!locked);
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		form.add(new JLabel("Server address"));
		form.add(serverAddress);
		form.add(new JLabel("Server port"));
		form.add(serverPort);
		form.add(new JLabel("Local port"));
		form.add(localPort);
		form.add(new JLabel("Machine name"));
		form.add(machineNameType);
		form.add(useServerIP);
		form.add(registerFullName);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(saveButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(message, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		saveButton.addActionListener(e -> save());
		cancelButton.addActionListener(e -> dispose());
		pack();
	}

	/** Writes the settings and closes; a port that isn't a number saves nothing. */
	void save() {
		int server;
		int local;
		try {
			// The text is trimmed, so " 8080 " parses to 8080.
			server = Integer.parseInt(serverPort.getText().trim());
			local = Integer.parseInt(localPort.getText().trim());
		} catch (NumberFormatException eError) {
			message.setText("The ports must be numbers.");
			return;
		}
		settings.setServerAddress(serverAddress.getText().trim());
		settings.setServerPort(server);
		settings.setUserServerIP(useServerIP.isSelected());
		settings.setLocalPort(local);
		// Index 0 or 1 is stored as type 1 or 2.
		settings.setMacNameType(machineNameType.getSelectedIndex() + 1);
		settings.setRegisterUserFullName(registerFullName.isSelected());
		// save runs once, after all the setters.
		settings.save();
		dispose();
	}
}
