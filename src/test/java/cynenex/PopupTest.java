/*
 * End-to-end tests of billing, cache and favourites refresh, the about box and preferences, all
 * against one server and program launched once for the class. The order numbers fix the sequence.
 * Test 2 bills one of the two starting jobs, and test 3 bills the rest and sees the window hide.
 * Later tests rely on the cache and favourites changes made before them. Menu commands go straight
 * to the dialog's actionPerformed, and the macOS handlers get an ApplicationEvent built by
 * reflection.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import Abacus.Http.Client.HttpPost;
import Abacus.InstanceManager;
import Abacus.RegisterClient;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import com.apple.eawt.ApplicationEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The launched program against the stand-in, in one JVM: later tests see what earlier ones did. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PopupTest {
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		dialog = launch(2);
	}

	static void menu(String command) {
		// Called from the test thread, not through onEdt.
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, command));
	}

	static ApplicationEvent macMenuEvent() throws Exception {
		Constructor<ApplicationEvent> constructor = ApplicationEvent.class.getDeclaredConstructor(Object.class);
		constructor.setAccessible(true);
		return constructor.newInstance(new Object());
	}

	/** Preferences as the macOS application menu opens them. */
	static Preferences openPreferences() throws Exception {
		onEdt(() -> {
			new MacHandler.AboutBoxHandler(new MacHandler()).handlePreferences(macMenuEvent());
			return null;
		});
		return window(Preferences.class);
	}

	@Test
	@Order(1)
	void acceptWithRequiredFieldEmptySendsNothing() {
		choose(dialog.projectList, "Library");
		// Cost Centre is left unchosen, so accept must stop before any upload: nothing reaches
		// server.billed and both rows stay.
		click(dialog.acceptButton);
		assertEquals("Cost Centre is required.", onEdt(() -> dialog.statusLabel.getText()));
		assertTrue(server.billed.isEmpty());
		assertEquals(2, (int) onEdt(() -> dialog.jobModel.getRowCount()));
	}

	@Test
	@Order(2)
	void billsTheSelectedJob() throws Exception {
		choose(dialog.projectList, "Library");
		assertEquals("Internal", onEdt(() -> dialog.billcodeList.getSelectedItem()), "the project's default bill code");
		choose(dialog.phaseList, "Build");
		choose(dialog.customList, "SO( Site office )");
		onEdt(() -> {
			dialog.notesList.getEditor().setItem("for the site");
			// Row 1 is the second job, and selecting it makes the media list show that device's
			// default; only this row is billed, as the expected line for J2 alone shows.
			dialog.jobTable.setRowSelectionInterval(1, 1);
			assertEquals("Film A1", dialog.mediaList.getSelectedItem().toString(), "the plotter's default media");
			dialog.acceptButton.doClick();
			return null;
		});
		// The server's bill method builds this line: the job id, the five billing attributes in a
		// fixed order, then each field as field:id=value; the custom choice SO( Site office )
		// arrives as code SO under field cf1.
		assertEquals("job=J2 projectnumber=1002 phasenumber=20 billcodename=Internal medianame=Film A1 notes=for the site field:cf1=SO",
				server.billed.get("J2"));
		assertFalse(listed(dialog, "Elevation.dwg"));
		assertTrue(Files.readString(dir.resolve("billed.log")).contains("job=J2"));
		// Six seconds allow later job fetches; the server leaves out ids it has billed, so the
		// document must stay gone.
		Thread.sleep(6000);
		assertFalse(listed(dialog, "Elevation.dwg"), "a billed job is not listed again");
	}

	@Test
	@Order(3)
	void failedUploadKeepsTheJobs() throws Exception {
		addJob("J7", "Gone.pdf", "Printer-A");
		waitFor(() -> listed(dialog, "Gone.pdf"));
		// The server checks every uploaded id before billing any of them, by searching jobs.xml
		// for id="J7" with its closing quote. J7-withdrawn no longer matches, so the whole upload
		// fails and J1 is not billed either.
		edit("jobs.xml", "id=\"J7\"", "id=\"J7-withdrawn\"");
		choose(dialog.projectList, "Office");
		choose(dialog.customList, "HO( Head office )");
		onEdt(() -> {
			// With no row selected, accept sends every listed job, as the later check for both J1
			// and J7 shows.
			dialog.jobTable.clearSelection();
			dialog.acceptButton.doClick();
			return null;
		});
		assertTrue(onEdt(() -> dialog.statusLabel.getText()).contains("failed"));
		assertTrue(listed(dialog, "Gone.pdf") && listed(dialog, "Site plan.pdf"));
		assertFalse(server.billed.containsKey("J1"));
		edit("jobs.xml", "J7-withdrawn", "J7");
		click(dialog.acceptButton);
		assertTrue(server.billed.containsKey("J1") && server.billed.containsKey("J7"));
		assertFalse(onEdt(() -> dialog.isVisible()), "the window hides when no job is left");
	}

	@Test
	@Order(4)
	void refreshCachePicksUpAChangedCache() throws Exception {
		// A new version changes the APLRef the server sends and stops it from answering current;
		// the title ends with the version once the new cache is in use.
		edit("datacache.xml", "<datacache version=\"7\">", "<datacache version=\"8\">");
		edit("datacache.xml", "</projectlist>", "<project id=\"4\" number=\"1004\" name=\"Musée\" def_phase=\"\" def_billcode=\"1\" flags=\"0\" dept_name=\"Design\"><phases><phase name=\"Fit out\" number=\"30\"/></phases></project></projectlist>");
		edit("datacache.xml", "disable_media=\"0\"", "disable_media=\"1\"");
		edit("datacache.xml", "disable_quickselect=\"0\"", "disable_quickselect=\"1\"");
		menu(AbacusBillingPopupApp.MAIN_MENU_REFRESH_CACHE);
		waitFor(() -> onEdt(() -> dialog.getTitle().endsWith(" 8")));
		assertEquals("8", InstanceManager.getInstance().getUIManager().getPopupSettings().getAPLRefKey(), "the APLRef header's value");
		choose(dialog.projectList, "Musée");
		assertFalse(onEdt(() -> dialog.mediaList.isEnabled()));
		assertFalse(onEdt(() -> dialog.quickPanel.isVisible()));
	}

	@Test
	@Order(5)
	void changedUDRefDownloadsTheFavouritesAgain() throws Exception {
		// The server sends a hash of the user's favourites as UDRef, so saving new favourites
		// changes it, and the refresh is expected to fetch them again.
		HttpPost post = new HttpPost("localhost", port);
		assertTrue(post.post("/AbacusWebServices/AbacusWebServicesExt.dll?SaveUserFavorites",
				"<User name=\"tester\" department=\"Engineering\" ><Projects><Project number=\"1002\" /></Projects></User>"));
		menu(AbacusBillingPopupApp.MAIN_MENU_REFRESH_CACHE);
		waitFor(() -> "Engineering".equals(InstanceManager.getInstance().getFavManager().getDepartmentForUser("tester")));
		assertEquals("1002", InstanceManager.getInstance().getFavManager().getUserFavourites("tester").projects.get(0));
	}

	/**
	 * The three order 6 tests have no order among themselves, and none of them uses another's
	 * result.
	 */
	@Test
	@Order(6)
	void anIndentedFavouritesReplyWithAccentsIsSaved() throws Exception {
		// SaveUserFavorites keeps the body as posted, so GetUserFavorites returns it with
		// newlines, indentation and accents, unlike the users.xml entries, which are compacted at
		// start.
		assertTrue(new HttpPost("localhost", port).post("/AbacusWebServices/AbacusWebServicesExt.dll?SaveUserFavorites",
				"<User name=\"tester\" department=\"Ingénierie\">\n <Projects>\n  <Project number=\"1002\"/>\n  <Project number=\"1003\"/>\n </Projects>\n</User>"));
		InstanceManager.getInstance().downloadUserFavorites();
		assertEquals("Ingénierie", InstanceManager.getInstance().getFavManager().getDepartmentForUser("tester"));
		assertEquals(List.of("1002", "1003"), InstanceManager.getInstance().getFavManager().getUserFavourites("tester").projects);
	}

	@Test
	@Order(6)
	void aServerErrorFailsThePost() throws Exception {
		// A separate server on a free port that answers every path with status 500 and no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		assertFalse(new HttpPost("localhost", failing.getAddress().getPort()).post(RegisterClient.REGISTERCLIENT_URL_RELATIVE, "<x/>"));
		failing.stop(0);
	}

	@Test
	@Order(6)
	void aboutBoxShowsTheVersion() throws Exception {
		onEdt(() -> {
			new MacHandler.AboutBoxHandler(new MacHandler()).handleAbout(macMenuEvent());
			return null;
		});
		AbacusBillingPopupAboutBox about = window(AbacusBillingPopupAboutBox.class);
		assertEquals("Version 3.3.1.0", onEdt(() -> about.versionLabel.getText()));
		click(about.closeButton);
	}

	@Test
	@Order(7)
	void preferencesRefuseAPortThatIsNotANumber() throws Exception {
		Preferences preferences = openPreferences();
		onEdt(() -> {
			preferences.serverAddress.setText("elsewhere");
			preferences.serverPort.setText("80a");
			preferences.saveButton.doClick();
			return null;
		});
		// 80a is not a number, so saving is refused: the window stays open and the stored address
		// is still the one from launch.
		assertEquals("The ports must be numbers.", onEdt(() -> preferences.message.getText()));
		assertTrue(onEdt(() -> preferences.isShowing()));
		assertEquals("localhost", new PopupSettings().getServerAddress());
		click(preferences.cancelButton);
	}

	@Test
	@Order(8)
	void preferencesSaveAChangedServerAndPort() throws Exception {
		Preferences preferences = openPreferences();
		// The field shows the port stored by the install run in Harness.launch.
		assertEquals(String.valueOf(port), onEdt(() -> preferences.serverPort.getText()));
		onEdt(() -> {
			preferences.serverAddress.setText("printhost");
			preferences.serverPort.setText("8181");
			preferences.localPort.setText("9095");
			preferences.saveButton.doClick();
			return null;
		});
		assertFalse(onEdt(() -> preferences.isShowing()));
		PopupSettings saved = new PopupSettings();
		assertEquals("printhost", saved.getServerAddress());
		assertEquals(8181, saved.getServerPort());
		assertEquals(9095, saved.getLocalPort());
		// The running InstanceManager takes the new address at once, not only the stored settings.
		assertEquals("printhost", InstanceManager.getInstance().getServerAddress());
	}
}
