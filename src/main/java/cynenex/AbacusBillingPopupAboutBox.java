/*
 * Shows a small dialog with the program's title and the version that InstanceManager reports, and
 * a Close button that disposes it.
 */
package cynenex;

import Abacus.InstanceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About box: the program's title and version, with a Close button.
 */
public class AbacusBillingPopupAboutBox extends JDialog {

	JLabel titleLabel = new JLabel("Billing Popup");
	/**
	 * The version is read once, when the dialog is built, so the text shown is whatever the
	 * InstanceManager reported at that moment.
	 */
	JLabel versionLabel = new JLabel("Version " + InstanceManager.getInstance().getAppVersion());
	JButton closeButton = new JButton("Close");

	public AbacusBillingPopupAboutBox(JFrame parent) {
		super(parent, "About Billing Popup");
		JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		text.add(titleLabel);
		text.add(versionLabel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		closeButton.addActionListener(e -> dispose());
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack sizes the dialog to fit the two labels and the button row.
		pack();
	}
}
