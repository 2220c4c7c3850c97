/*
 * Shared helpers for the end-to-end tests. startServer gives each test class a new temporary
 * folder and an accounting server on a free port. launch then runs the program against that server
 * and returns its popup once it has loaded. The static fields carry this state, so startServer
 * must run before launch, edit or addJob, and a later call replaces them all. The other helpers
 * run Swing work on the event dispatch thread through onEdt, and poll with waitFor until a
 * condition holds or 30 seconds pass.
 */
package cynenex;

import static org.junit.jupiter.api.Assertions.fail;

import accounting.JobAccountingServer;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Starts the job accounting server stand-in on a copy of stubs/data, and the program in a fresh
 * folder that is its working directory, install folder and temp folder, as a user would.
 */
class Harness {
	static Path dir;
	static Path data;
	static JobAccountingServer server;
	static int port;

	static void startServer() throws Exception {
		Path stubData = Path.of("stubs", "data").toAbsolutePath();
		dir = Files.createTempDirectory("popup");
		data = Files.createDirectory(dir.resolve("data"));
		for (String name : new String[] {"datacache.xml", "users.xml", "jobs.xml"}) {
			Files.copy(stubData.resolve(name), data.resolve(name));
		}
		// Both properties name the same folder that the server logs to, so the program's files and
		// billed.log end up where tests can read them.
		System.setProperty("user.dir", dir.toString());
		System.setProperty("java.io.tmpdir", dir.toString());
		server = new JobAccountingServer(data, dir);
		port = server.start(0);
	}

	/** The install run, then the launch; returns the popup once the user's pending jobs show. */
	static PopupDialog launch(int jobs) throws Exception {
		// The first call passes host, port and folder, which InstallTest shows stores the settings
		// and opens no window; the second, with no arguments, opens the popup.
		AbacusBillingPopupApp.main(new String[] {"localhost", String.valueOf(port), dir.toString()});
		AbacusBillingPopupApp.main(new String[0]);
		waitFor(() -> AbacusBillingPopupApp.getApplication() != null);
		PopupDialog dialog = (PopupDialog) AbacusBillingPopupApp.getApplication();
		// The project list must be filled too, not just the job table; for example, launch(2)
		// returns only once two rows and at least one project show.
		waitFor(() -> onEdt(() -> dialog.jobModel.getRowCount() == jobs && dialog.projectList.getItemCount() > 0));
		return dialog;
	}

	static void edit(String file, String from, String to) throws Exception {
		Path path = data.resolve(file);
		String text = Files.readString(path);
		// String.replace below changes every occurrence, so a missing text fails the test here
		// rather than leaving the file unchanged.
		if (!text.contains(from)) {
			fail(file + " has no " + from);
		}
		Files.writeString(path, text.replace(from, to));
	}

	/** A job of the user on the device, added to the stand-in's pending jobs. */
	static void addJob(String id, String document, String device) throws Exception {
		edit("jobs.xml", "</jobs>", "<activity id=\"" + id + "\" devserial=\"S\" flags=\"0\" jobid=\"9\" source=\"T\" status=\"pending\" type=\"print\">"
				+ "<document name=\"" + document + "\" username=\"tester\" device=\"" + device + "\" datetime=\"2026-12-02 10:00:00\" copies=\"1\" pages=\"1\""
				+ " colorsheets=\"0\" color=\"0\" length=\"1\" width=\"1\" pagesizeref=\"A4\" machinename=\"m\" clr_c=\"0\" clr_m=\"0\" clr_y=\"0\" clr_k=\"0\"/>"
				+ "<billing projectnumber=\"\" phasenumber=\"\" billcodename=\"\" media=\"\" notes=\"\" unlisted-projectnum=\"\" unlisted-phasenum=\"\"/></activity></jobs>");
	}

	static boolean listed(PopupDialog dialog, String document) {
		return onEdt(() -> {
			for (int i = 0; i < dialog.jobModel.getRowCount(); i++) {
				if (document.equals(dialog.jobModel.getValueAt(i, 0))) {
					return true;
				}
			}
			return false;
		});
	}

	/** Chooses the item whose text is given, in a list of the popup. */
	static void choose(javax.swing.JComboBox list, String text) {
		onEdt(() -> {
			for (int i = 0; i < list.getItemCount(); i++) {
				if (list.getItemAt(i).toString().equals(text)) {
					list.setSelectedIndex(i);
					return true;
				}
			}
			// fail throws an Error inside the EDT task; invokeAndWait wraps it and onEdt rethrows
			// that wrapped, so the test still fails, and the return only satisfies the Callable's
			// type.
			return fail("no " + text);
		});
	}

	static void click(javax.swing.AbstractButton button) {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	static <T extends Window> T window(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					found.set(type.cast(w));
				}
			}
			return found.get() != null;
		}));
		return found.get();
	}

	/**
	 * Blocks until the task has run on the event dispatch thread; anything it throws reaches the
	 * caller inside a RuntimeException. invokeAndWait refuses to run from the dispatch thread
	 * itself, so only test threads may call this.
	 */
	static <T> T onEdt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks first and sleeps 100 ms after each miss, for 30 seconds from the start; a
		// condition already true returns without sleeping.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
