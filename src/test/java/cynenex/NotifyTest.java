/*
 * Both tests share one server and one program, which is launched only after the data cache's mode
 * has been edited, so it starts with no jobs shown.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With the data cache's activitydispatch mode "notify" nothing polls: jobs come on request. */
class NotifyTest {
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		edit("datacache.xml", "mode=\"pooling\"", "mode=\"notify\"");
		dialog = launch(0);
	}

	@Test
	void showPendingJobsBringsAJobAddedAfterTheStart() throws Exception {
		addJob("J8", "Late.pdf", "Printer-A");
		// replace covers every match in jobs.xml, so each job with this attribute run loses its
		// color attribute, the new one included.
		edit("jobs.xml", " color=\"0\" length=\"1\"", " length=\"1\""); // a document without a color attribute
		// Six seconds give any polling client time to fetch the job; it must still be absent.
		Thread.sleep(6000);
		assertFalse(listed(dialog, "Late.pdf"), "not polled");
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, AbacusBillingPopupApp.MAIN_MENU_SHOW_PENDING_JOBS));
		waitFor(() -> listed(dialog, "Late.pdf") && listed(dialog, "Site plan.pdf"));
	}

	@Test
	void jobNotifyFileBringsTheUsersJobs() throws Exception {
		addJob("J9", "Notified.pdf", "Plotter-B");
		// Written into the program's working folder; the second line names this server, its port
		// and the user tester.
		Files.writeString(dir.resolve("jobnotify.res"), "ref-1\nserver=localhost:serverport=" + port + ":user=tester\n");
		waitFor(() -> listed(dialog, "Notified.pdf"));
	}
}
