/*
 * Launches the program with two jobs and snoozes it twice. It checks that a job fetched while the
 * window is hidden still joins the table without showing the window, and that ending a snooze
 * brings the window back.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SnoozeTest {
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		dialog = launch(2);
	}

	static void snooze() {
		onEdt(() -> {
			assertTrue(dialog.snoozeButton.isEnabled());
			dialog.snoozeButton.doClick();
			return null;
		});
		assertFalse(onEdt(() -> dialog.isVisible()));
	}

	static void endSnooze() throws Exception {
		// Sent straight to actionPerformed on the test thread, then polled until the window shows.
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, AbacusBillingPopupApp.MAIN_MENU_END_SNOOZE));
		waitFor(() -> onEdt(() -> dialog.isVisible()));
	}

	@Test
	void snoozeHidesTheWindowUntilEndSnoozeAndIsDisabledOnceTheMaximumIsUsed() throws Exception {
		snooze();
		addJob("J5", "While asleep.pdf", "Printer-A");
		waitFor(() -> listed(dialog, "While asleep.pdf"));
		// A short pause, so that any showing caused by the new job would already have happened.
		Thread.sleep(500);
		assertFalse(onEdt(() -> dialog.isVisible()), "new jobs join the list while snoozed");
		endSnooze();
		// The two starting jobs plus J5.
		assertEquals(3, (int) onEdt(() -> dialog.jobModel.getRowCount()));
		snooze();
		endSnooze();
		assertFalse(onEdt(() -> dialog.snoozeButton.isEnabled()), "the data cache allows two snoozes");
	}
}
