/*
 * macOS application hook built on the com.apple.eawt API: creating it registers a listener that
 * answers the About, Preferences and Quit menu events. About shows an about box centred on the
 * main dialog from getApplication. Preferences opens a Preferences window centred on the screen,
 * and Quit exits the process.
 */
package cynenex;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import javax.swing.JFrame;

public class MacHandler extends Application {

	public MacHandler() {
        addApplicationListener(new AboutBoxHandler(this));
	}

	static class AboutBoxHandler extends ApplicationAdapter {
	    private final MacHandler handler;

	    AboutBoxHandler(MacHandler handler) {
	        this.handler = handler;
	    }

	    public void handleAbout(ApplicationEvent evt) {
	        JFrame mainFrame = AbacusBillingPopupApp.getApplication();
	        AbacusBillingPopupAboutBox aboutBox = new AbacusBillingPopupAboutBox(mainFrame);
	        aboutBox.setLocationRelativeTo(mainFrame);
	        aboutBox.setVisible(true);
	        // Marking the event handled tells the system this menu action was served, so its
	        // default handling is not used.
	        evt.setHandled(true);
	    }

		public void handlePreferences(ApplicationEvent event) {
			final Preferences preferences = new Preferences();
			// A null relative component centres the window on the screen.
			preferences.setLocationRelativeTo(null);
			preferences.setVisible(true);

			event.setHandled(true);
		}

	    public void handleQuit(ApplicationEvent event) {
	    	event.setHandled(true);
			System.err.println("**********closing abacus billing popup*************");
	    	System.exit(0);
	    }
	}
}
