/*
 * Entry point of the billing popup. With command-line arguments it only stores the server address,
 * port and install path in PopupSettings and returns without a window. With no arguments it builds
 * the UI on the Swing event thread. The UI is a PopupDialog, kept in a static field for
 * getApplication, plus a tiny undecorated frame carrying a Tools menu whose items report to the
 * dialog as their ActionListener.
 */
package cynenex;

import Abacus.Log.Logger;

import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class AbacusBillingPopupApp extends SingleFrameApplication {

    /**
     * Set on the event thread before the dialog is shown, so getApplication returns null until
     * then.
     */
    static PopupDialog dialogRoot;

    /**
     * A MenuItem's action command defaults to its label, so these strings are what the dialog's
     * listener receives.
     */
    static String MAIN_MENU_REFRESH_CACHE = "Refresh Cache";
    static String MAIN_MENU_SHOW_PENDING_JOBS = "Show Pending Jobs";
    static String MAIN_MENU_END_SNOOZE = "End Snooze";

    @Override protected void startup() {
    }

    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the main window.
     * @return the popup dialog
     */
    public static JFrame getApplication() {
        return dialogRoot;
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {

    	// Any argument turns the run into a settings-only step, and the UI is not started when
    	// that step succeeds.
    	if (checkForInstallCommand(args) == true) {
    		return;
    	}

        EventQueue.invokeLater(new Runnable() {
            public void run() {
            	PopupDialog dialog = new PopupDialog();
		dialogRoot = dialog;
                JFrame jf = new JFrame ();
                MenuBar mainmenubar = new MenuBar ();
                Menu omainMenu = new Menu ("Tools");
                MenuItem oItem = new MenuItem (MAIN_MENU_REFRESH_CACHE, new MenuShortcut(KeyEvent.VK_R));
                oItem.addActionListener (dialog);
                omainMenu.add (oItem);
                oItem = new MenuItem (MAIN_MENU_SHOW_PENDING_JOBS, new MenuShortcut (KeyEvent.VK_P));
                oItem.addActionListener (dialog);
                omainMenu.add (oItem);
                oItem = new MenuItem (MAIN_MENU_END_SNOOZE, new MenuShortcut (KeyEvent.VK_E));
                oItem.addActionListener (dialog);
                omainMenu.add (oItem);    
                mainmenubar.add (omainMenu);
                jf.setMenuBar (mainmenubar);
                // The frame is shrunk to one pixel and undecorated so that only its menu bar, with
                // the platform shortcut key plus R, P or E, is of use.
                jf.setBounds (1,1,1,1);
                jf.setUndecorated (true);
                jf.show ();
                dialog.addWindowListener(new WindowAdapter() {
                    // Closing the dialog ends the whole process, not just the window.
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);

            	// For macos
            	new MacHandler();
            }
        });
    }

    /**
     * args[0] is the server, args[1] the port (default 80) and args[2] the install path, and each
     * non-empty value is written to PopupSettings. For example, a single argument stores the
     * server and port 80 and leaves the install path untouched. A port of 0 or below becomes 80. A
     * port that is not a number throws and is caught, returning false after the server has already
     * been stored, so main goes on to start the UI.
     */
    private static boolean checkForInstallCommand(String[] args) {
    	try
    	{
			if (args == null || args.length <= 0) {
				return false;
			}
			String server = "";
			if (args.length > 0) {
				server = args[0]; // server ipaddress
			}
			String serverport = "80";
			if (args.length > 1) {
				serverport = args[1]; // server port
			}
			String installpath = "";
			if (args.length > 2) {
				installpath = args[2]; // Install pwd path
			}

			PopupSettings properties = new PopupSettings();
			if (!"".equals(server)) {
				properties.setServerAddress (server);
			}
			if (!"".equals(serverport)) {
				int nPort = Integer.parseInt(serverport);
				if (nPort <= 0) {
					nPort = 80;
				}
				properties.setServerPort (nPort);
			}
			if (!"".equals(installpath)) {
				properties.setInstallPath (installpath);
			}
			// LogInfo only prints when LogLevel is above 5, so this line is silent at the default
			// level.
			Logger.LogInfo("install request received " + "Server=" + server + " port=" + serverport + " installpath=" + installpath);
			return true;

    	}
    	catch (Exception eError) {
			eError.printStackTrace();
		}
    	return false;
	}
}
