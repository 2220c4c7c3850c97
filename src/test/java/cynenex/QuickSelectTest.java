/*
 * Quick select slots come from three sources here: one saved through the dialog, one uploaded to
 * the server before launch and two in a legacy qs.res file in the program's folder. The tests have
 * no set order, so each makes its own choices. choices() joins project, phase, bill code, notes
 * and custom field with slashes, so a whole selection can be compared as one string.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import Abacus.Http.Client.HttpPost;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuickSelectTest {
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		// Slot q3 has every field, while q4 has only its project and isactive, so the migration
		// must cope with missing fields.
		Files.writeString(dir.resolve("qs.res"), "tester_q3_project=1003\ntester_q3_phase=00\ntester_q3_billcode=Overhead\n"
				+ "tester_q3_notes=Client copy\ntester_q3_customfiled=SO\ntester_q3_isactive=true\ntester_q4_project=1001\ntester_q4_isactive=true\n");
		assertTrue(new HttpPost("localhost", port).post("/AbacusWebServices/AbacusWebServicesExt.dll?UploadUserPreferences",
				"<user_preferences name=\"tester\"><quick_select_list><quick_select index=\"q2\" project=\"1002\" phase=\"10\""
				+ " billcode=\"Billable\" media=\"\" notes=\"Épreuve\" custom1=\"HO\" flags=\"0\" /></quick_select_list></user_preferences>"));
		dialog = launch(2);
	}

	static String choices() {
		return onEdt(() -> dialog.projectList.getSelectedItem() + "/" + dialog.phaseList.getSelectedItem() + "/"
				+ dialog.billcodeList.getSelectedItem() + "/" + dialog.selectedNotes() + "/" + dialog.customList.getSelectedItem());
	}

	static void use(String slot) {
		choose(dialog.quickSlot, slot);
		click(dialog.quickUse);
	}

	@Test
	void saveThenUseRestoresTheChoiceAndTheStandInHoldsTheSlot() throws Exception {
		choose(dialog.projectList, "Harbour Bridge");
		choose(dialog.phaseList, "Drawings");
		choose(dialog.billcodeList, "Internal");
		choose(dialog.notesList, "Client copy");
		choose(dialog.customList, "SO( Site office )");
		String saved = choices();
		choose(dialog.quickSlot, "Q1");
		click(dialog.quickSave);
		// The server keys slots by their lowercase index, here q1, and stores the selection as
		// project number, phase number and bill code name.
		assertTrue(server.quickSelects.get("tester").get("q1").contains("project=\"1001\" phase=\"02\" billcode=\"Internal\""));
		choose(dialog.projectList, "Library");
		use("Q1");
		assertEquals(saved, choices());
	}

	@Test
	void aQuickSelectStoredOnTheStandInArrivesAtStart() throws Exception {
		// The slot from the server can reach the dialog after launch returns, so this waits for
		// q2.
		waitFor(() -> "1002".equals(dialog.quickSelects.getQuickSelection("q2").project));
		use("Q2");
		assertEquals("Library/Survey/Billable/Épreuve/HO( Head office )", choices());
	}

	@Test
	void aLegacyQsResIsMigratedUploadedAndDeleted() {
		assertFalse(Files.exists(dir.resolve("qs.res")));
		assertTrue(server.quickSelects.get("tester").get("q3").contains("project=\"1003\""));
		assertTrue(server.quickSelects.get("tester").get("q4").contains("project=\"1001\" phase=\"\" billcode=\"\""), "a slot with fields missing");
		use("Q3");
		assertEquals("Office/General/Overhead/Client copy/SO( Site office )", choices());
	}

	@Test
	void useOnAnEmptySlotChangesNothing() {
		choose(dialog.projectList, "Office");
		String before = choices();
		// No test saves Q5, so it is empty whatever order the tests run in.
		use("Q5");
		assertEquals("Quick select Q5 is empty.", onEdt(() -> dialog.statusLabel.getText()));
		assertEquals(before, choices());
	}
}
