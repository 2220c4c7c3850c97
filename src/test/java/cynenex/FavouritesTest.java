/*
 * Tests the project filters, favourites, display options and column widths of a launched popup
 * against the harness server. The tests have no set order and share one dialog, so each test puts
 * back any setting it changes. restart stops the program and builds a new PopupDialog, whose
 * constructor reads the stored settings again.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import Abacus.InstanceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user tester is in department Design with project 1001 as favourite (stubs/data/users.xml). */
class FavouritesTest {
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		dialog = launch(2);
	}

	/**
	 * Reads the project list on the event thread, as the text each item shows.
	 */
	static List<String> projects() {
		return onEdt(() -> {
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < dialog.projectList.getItemCount(); i++) {
				shown.add(dialog.projectList.getItemAt(i).toString());
			}
			return shown;
		});
	}

	/** Stops the program and builds the popup again, as a new start reads its settings. */
	static void restart() {
		// The old program is stopped and its window disposed before a new one is built.
		dialog = onEdt(() -> {
			InstanceManager.getInstance().exit();
			dialog.dispose();
			return new PopupDialog();
		});
	}

	@Test
	void favouritesOnlyListsJustTheFavourites() {
		click(dialog.favouritesOnlyBox);
		assertEquals(List.of("Harbour Bridge"), projects());
		assertTrue(dialog.settings().getShowFavoritesOnly("tester"));
		click(dialog.favouritesOnlyBox);
		// The full list has three projects.
		assertEquals(3, projects().size());
	}

	@Test
	void markingAProjectFavouriteReachesTheLocalFileAndTheStandIn() throws Exception {
		choose(dialog.projectList, "Library");
		assertFalse(onEdt(() -> dialog.favouriteBox.isSelected()));
		click(dialog.favouriteBox);
		// The new favourite is appended after the existing one.
		assertEquals(List.of("1001", "1002"), InstanceManager.getInstance().getFavManager().getUserFavourites("tester").projects);
		// The server copy is updated on a separate thread, so the test waits for it.
		waitFor(() -> server.favourites.get("tester").contains("<Project number=\"1002\" />"));
		assertTrue(server.favourites.get("tester").contains("department=\"Design\""));
		click(dialog.favouriteBox);
		assertEquals(List.of("1001"), InstanceManager.getInstance().getFavManager().getUserFavourites("tester").projects);
	}

	@Test
	void myDepartmentOnlyListsTheDepartmentsProjects() {
		click(dialog.departmentOnlyBox);
		assertEquals(List.of("Harbour Bridge", "Office"), projects());
		click(dialog.departmentOnlyBox);
	}

	@Test
	void aProjectDisplayOptionChangesTheListAndOutlivesARestart() throws Exception {
		// This option is stored as 4, which the new window reads back after the restart.
		choose(dialog.projectsAs, "Number( name )");
		assertEquals("1001( Harbour Bridge )", projects().get(0));
		restart();
		waitFor(() -> projects().size() == 3);
		assertEquals("1001( Harbour Bridge )", projects().get(0));
		// Resets the option so other tests see project names again.
		choose(dialog.projectsAs, "Name");
	}

	@Test
	void jobColumnWidthsOutliveARestart() throws Exception {
		onEdt(() -> {
			dialog.jobTable.getColumnModel().getColumn(0).setPreferredWidth(300);
			// doLayout turns the preferred width into the actual width before the hide; setVisible
			// stores widths only if the window is showing at that moment.
			dialog.jobTable.doLayout();
			dialog.setVisible(false);
			return null;
		});
		String stored = dialog.settings().getColumnWidthsForUser("tester");
		// One stored width for each of the five job columns.
		assertEquals(5, stored.split(",").length);
		restart();
		// After the restart, the stored actual widths come back as preferred widths.
		assertEquals(stored, onEdt(() -> {
			String widths = "";
			for (int i = 0; i < 5; i++) {
				widths += (i > 0 ? "," : "") + dialog.jobTable.getColumnModel().getColumn(i).getPreferredWidth();
			}
			return widths;
		}));
	}
}
