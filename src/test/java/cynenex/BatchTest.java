/*
 * Tests batch billing against the harness server and a launched popup. acceptAllAsBatch picks one
 * value in every list, checks Batch and accepts every listed job. The first test shows that later
 * jobs on the same device are billed without the window until the data cache's maximum of 3 ends
 * the batch. The second shows that a job from another device ends the batch at once.
 */
package cynenex;

import static cynenex.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import Abacus.InstanceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The order matters because the second test expects J13, left listed by the first test, to be
 * billed by its own accept.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BatchTest {
	/**
	 * The billing record the server keeps for each batch-billed job, after its "job=" id.
	 */
	static final String BATCH = "projectnumber=1001 phasenumber=02 billcodename=Overhead medianame=Plain A4 notes=Check print field:cf1=HO";
	static PopupDialog dialog;

	@BeforeAll
	static void launchProgram() throws Exception {
		startServer();
		dialog = launch(2);
	}

	static void acceptAllAsBatch() {
		choose(dialog.projectList, "Harbour Bridge");
		choose(dialog.phaseList, "Drawings");
		choose(dialog.billcodeList, "Overhead");
		choose(dialog.mediaList, "Plain A4");
		choose(dialog.notesList, "Check print");
		choose(dialog.customList, "HO( Head office )");
		onEdt(() -> {
			assertTrue(dialog.batchBox.isEnabled());
			dialog.batchBox.setSelected(true);
			// Clearing the selection makes accept bill every listed job.
			dialog.jobTable.clearSelection();
			dialog.acceptButton.doClick();
			return null;
		});
	}

	static boolean batchOn() {
		return dialog.settings().getEnableBatchPrinting(InstanceManager.getInstance().getCurrentUser());
	}

	@Test
	@Order(1)
	void nextJobsOnTheDeviceAreBilledWithTheBatchValuesUntilTheMaximumCount() throws Exception {
		acceptAllAsBatch();
		assertTrue(batchOn());
		// The batch is bound to the device of the first accepted job.
		assertEquals("Printer-A", dialog.settings().getLastBatchPrintDeviceName("tester"), "the first accepted job's device");
		addJob("J10", "Batch 1.pdf", "Printer-A");
		waitFor(() -> server.billed.containsKey("J10"));
		assertEquals("job=J10 " + BATCH, server.billed.get("J10"));
		addJob("J11", "Batch 2.pdf", "Printer-A");
		addJob("J12", "Batch 3.pdf", "Printer-A");
		waitFor(() -> server.billed.containsKey("J11") && server.billed.containsKey("J12"));
		assertFalse(onEdt(() -> dialog.isVisible()), "batch jobs are billed without the window");
		// J10 to J12 are three jobs, which reaches the maximum.
		assertFalse(batchOn(), "the batch ends at the data cache's maximum of 3");
		addJob("J13", "After.pdf", "Printer-A");
		waitFor(() -> listed(dialog, "After.pdf") && onEdt(() -> dialog.isVisible()));
		// J13 comes after the batch has ended, so it is listed and waits for a choice.
		assertFalse(server.billed.containsKey("J13"));
	}

	@Test
	@Order(2)
	void aJobFromAnotherDeviceEndsTheBatchAndShowsTheWindow() throws Exception {
		acceptAllAsBatch();
		assertTrue(server.billed.containsKey("J13") && batchOn());
		addJob("J14", "Plot.pdf", "Plotter-B");
		waitFor(() -> listed(dialog, "Plot.pdf") && onEdt(() -> dialog.isVisible()));
		assertFalse(batchOn());
		// The box follows the stored flag, so it shows unchecked once the batch has ended.
		assertFalse(onEdt(() -> dialog.batchBox.isSelected()));
		assertFalse(server.billed.containsKey("J14"));
	}
}
