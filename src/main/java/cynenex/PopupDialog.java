/*
 * Runs the billing window, and its constructor also starts the program: it registers the window
 * with InstanceManager, then calls init and starts the activity monitor. Pending jobs arrive
 * through OnNewActivity, usually off the event thread. Jobs whose ids are new go into jobs,
 * jobSources and jobModel together, so one row index names the same job in all three. fillLists
 * fills the choice lists from a data cache. accept checks required fields, writes the choices onto
 * each job, groups the jobs by server and uploads each group, then removes the jobs that were
 * uploaded. snooze hides the window on a one-shot Swing timer; while snoozeTimer is set, new jobs
 * are listed but the window stays hidden.
 */
package cynenex;

import Abacus.AbacusFavouritesManager;
import Abacus.ActivityUploader;
import Abacus.Datacache.DataCache;
import Abacus.InstanceManager;
import Abacus.Objects.AActivity;
import Abacus.Objects.AActivityCustomFldValue;
import Abacus.Objects.ABillcode;
import Abacus.Objects.ACustomFieldValue;
import Abacus.Objects.ACustomfield;
import Abacus.Objects.ADevice;
import Abacus.Objects.AbacusFavourites;
import Abacus.Objects.AMedia;
import Abacus.Objects.APhase;
import Abacus.Objects.ANotes;
import Abacus.Objects.AProject;
import Abacus.Objects.ActivityList;
import Abacus.Objects.PopupConfig;
import Abacus.Objects.QuickSelectInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * The popup window that asks how to bill each pending print job. Building it starts the program:
 * settings, data cache, favourites and the activity monitor.
 */
public class PopupDialog extends JFrame implements ActionListener {

	/**
	 * Users cannot edit these rows. Rows are added in OnNewActivity and removed in removeJobs,
	 * each time in step with jobs and jobSources.
	 */
	DefaultTableModel jobModel = new DefaultTableModel(
			new Object[] {"Document", "Device", "Pages", "Copies", "Date and time"}, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	JTable jobTable = new JTable(jobModel);
	/** the listed jobs in table order, and the list (server) each came in */
	Vector jobs = new Vector();
	Vector jobSources = new Vector();
	/** ids of every job listed or billed, so polling does not list a job twice */
	Set seenIds = Collections.synchronizedSet(new HashSet());

	JComboBox projectList = new JComboBox();
	JComboBox phaseList = new JComboBox();
	JComboBox billcodeList = new JComboBox();
	JComboBox mediaList = new JComboBox();
	JComboBox notesList = new JComboBox();
	JComboBox customList = new JComboBox();
	JLabel customLabel = new JLabel();
	JButton acceptButton = new JButton("Accept");
	JButton snoozeButton = new JButton("Snooze");
	JCheckBox batchBox = new JCheckBox("Batch");
	JCheckBox favouritesOnlyBox = new JCheckBox("Favourites only");
	JCheckBox favouriteBox = new JCheckBox("Favourite");
	JCheckBox departmentOnlyBox = new JCheckBox("My department only");
	/** AProject's display options 1 to 4, and APhase's 0 to 3, in list order */
	JComboBox projectsAs = new JComboBox(new String[] {"Name", "Number", "Name( number )", "Number( name )"});
	JComboBox phasesAs = new JComboBox(new String[] {"Name", "Number", "Name(number)", "Number(name)"});
	/** set while the display options are set from the settings, so they are not stored again */
	boolean filling = false;
	/**
	 * Built in the constructor only after InstanceManager.init has run.
	 */
	QuickSelectManager quickSelects = null;
	JPanel quickPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JComboBox quickSlot = new JComboBox(new String[] {"Q1", "Q2", "Q3", "Q4", "Q5"});
	JButton quickUse = new JButton("Use");
	JButton quickSave = new JButton("Save");
	JLabel statusLabel = new JLabel(" ");

	DataCache cache = new DataCache();
	ACustomfield customField = null;
	/** snoozes taken for the jobs now listed, and the timer that ends a snooze (null when awake) */
	int snoozeCount = 0;
	Timer snoozeTimer = null;

	public PopupDialog() {
		super("Billing Popup");
		BackgroundImagePanel content = new BackgroundImagePanel();
		content.setLayout(new BorderLayout());
		setContentPane(content);
		content.add(new JScrollPane(jobTable), BorderLayout.CENTER);

		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		addRow(form, new JLabel("Project"), projectList);
		addRow(form, new JLabel("Phase"), phaseList);
		addRow(form, new JLabel("Bill code"), billcodeList);
		addRow(form, new JLabel("Media"), mediaList);
		addRow(form, new JLabel("Notes"), notesList);
		addRow(form, customLabel, customList);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		quickPanel.add(new JLabel("Quick select"));
		quickPanel.add(quickSlot);
		quickPanel.add(quickUse);
		quickPanel.add(quickSave);
		buttons.add(quickPanel);
		buttons.add(batchBox);
		buttons.add(snoozeButton);
		buttons.add(acceptButton);
		JPanel options = new JPanel(new GridLayout(0, 1));
		JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filters.add(favouriteBox);
		filters.add(favouritesOnlyBox);
		filters.add(departmentOnlyBox);
		JPanel display = new JPanel(new FlowLayout(FlowLayout.LEFT));
		display.add(new JLabel("Projects as"));
		display.add(projectsAs);
		display.add(new JLabel("Phases as"));
		display.add(phasesAs);
		options.add(filters);
		options.add(display);
		JPanel south = new JPanel(new BorderLayout());
		south.add(options, BorderLayout.NORTH);
		south.add(form, BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(statusLabel, BorderLayout.NORTH);
		bottom.add(buttons, BorderLayout.SOUTH);
		south.add(bottom, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);

		projectList.addActionListener(e -> projectChosen());
		jobTable.getSelectionModel().addListSelectionListener(e -> selectDeviceMedia());
		acceptButton.addActionListener(e -> accept());
		snoozeButton.addActionListener(e -> snooze());
		// Clearing Batch resets the batch state at once. Checking it stores nothing by itself; a
		// batch starts only when accept calls storeBatch.
		batchBox.addActionListener(e -> {
			if (!batchBox.isSelected()) {
				InstanceManager.getInstance().getUIManager().resetBatchVariables();
			}
		});
		favouriteBox.addActionListener(e -> toggleFavourite());
		quickUse.addActionListener(e -> useQuickSelect());
		quickSave.addActionListener(e -> saveQuickSelect());
		favouritesOnlyBox.addActionListener(e -> {
			settings().setShowFavoritesOnly(user(), favouritesOnlyBox.isSelected());
			listProjects();
		});
		departmentOnlyBox.addActionListener(e -> {
			settings().setLimitProjectsByDept(user(), departmentOnlyBox.isSelected());
			listProjects();
		});
		// Project options are stored as index + 1, so "Number( name )" at index 3 is stored as 4.
		// The filling guard stops fillLists' own setSelectedIndex calls, which fire this listener,
		// from writing the cache's default back as the user's choice.
		projectsAs.addActionListener(e -> {
			if (!filling) {
				settings().setShowProjectsOption(user(), projectsAs.getSelectedIndex() + 1);
				listProjects();
			}
		});
		// Phase options are stored as the plain index, 0 to 3.
		phasesAs.addActionListener(e -> {
			if (!filling) {
				settings().setShowPhasesOption(user(), phasesAs.getSelectedIndex());
				listProjects();
			}
		});
		setSize(760, 600);

		// The window is handed to the InstanceManager before init and before the activity monitor
		// starts.
		InstanceManager.getInstance().setPopupDialog(this);
		InstanceManager.getInstance().init();
		InstanceManager.getInstance().startActivityMonitor();
		quickSelects = new QuickSelectManager();
		// The quick selects are downloaded on a separate thread so that building the window does
		// not wait for them.
		new Thread(() -> quickSelects.downloadQuickSelects()).start();
		// Runs after init so that the settings it reads are already in place.
		updateButtons();
		favouritesOnlyBox.setSelected(settings().getShowFavoritesOnly(user()));
		departmentOnlyBox.setSelected(settings().getLimitProjectsByDept(user()));
		// The stored widths are comma-separated, such as "200,80". An empty stored string splits
		// to [""], so the loop stops at once and the default widths stay. The loop also stops at
		// the first empty entry or after the last column.
		String[] widths = settings().getColumnWidthsForUser(user()).split(",");
		for (int i = 0; i < widths.length && i < jobTable.getColumnCount() && widths[i].length() > 0; i++) {
			jobTable.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widths[i]));
		}
	}

	/** Stores the job table's column widths for the user when the window hides. */
	public void setVisible(boolean visible) {
		// Only a change from shown to hidden stores the widths, so an extra hide keeps them. The
		// stored values are the actual widths; the constructor restores them as preferred widths.
		if (!visible && isVisible()) {
			String widths = "";
			for (int i = 0; i < jobTable.getColumnCount(); i++) {
				widths += (i > 0 ? "," : "") + jobTable.getColumnModel().getColumn(i).getWidth();
			}
			settings().setColumnWidthsForUser(user(), widths);
		}
		super.setVisible(visible);
	}

	/**
	 * Every per-user setting, favourite and batch value in this window is keyed by this name.
	 */
	static String user() {
		return InstanceManager.getInstance().getCurrentUser();
	}

	private static void addRow(JPanel form, JComponent label, JComponent field) {
		form.add(label);
		form.add(field);
	}

	/** Called from the data cache timer when a new cache has been loaded. */
	public void OnRefreshDataCache(final String version) {
		// The refill is queued onto the event thread because this method is called from the cache
		// timer.
		SwingUtilities.invokeLater(() -> {
			fillLists(InstanceManager.getInstance().getDatacache("", "", 0));
			setTitle("Billing Popup - data cache " + version);
		});
	}

	/** Called from the activity timer with the user's pending jobs on one server. */
	public void OnNewActivity(final ActivityList list) {
		// The first pass only checks whether any id is unseen. If none is, the jobs are not listed
		// again, and only the buttons are refreshed.
		boolean fresh = false;
		for (int i = 0; i < list.activitylist.size(); i++) {
			fresh |= !seenIds.contains(((AActivity) list.activitylist.get(i)).ClientRefID);
		}
		if (!fresh) {
			// the batch may have ended on these jobs
			SwingUtilities.invokeLater(() -> updateButtons());
			return;
		}
		// The cache is fetched for this list's server on the calling thread, before the Swing work
		// is queued.
		final DataCache serverCache = InstanceManager.getInstance().getDatacache(list.server, list.ipaddress, list.port);
		SwingUtilities.invokeLater(() -> {
			fillLists(serverCache);
			boolean added = false;
			for (int i = 0; i < list.activitylist.size(); i++) {
				AActivity activity = (AActivity) list.activitylist.get(i);
				// add returns false for an id already in the set, so an id repeated inside one
				// list is also listed only once.
				if (seenIds.add(activity.ClientRefID)) {
					jobs.add(activity);
					jobSources.add(list);
					jobModel.addRow(new Object[] {activity.Document.Name, activity.Document.DeviceName,
							activity.Document.Pages, activity.Document.Copies, activity.Document.DateTime});
					added = true;
				}
			}
			if (added) {
				selectDeviceMedia();
				// While a snooze runs, new jobs join the table but the window stays hidden until
				// endSnooze shows it.
				if (snoozeTimer == null) {
					setVisible(true);
					toFront();
				}
			}
		});
	}

	/** Fills the lists from the cache, none of them chosen, and applies its popup settings. */
	void fillLists(DataCache datacache) {
		cache = datacache;
		PopupConfig config = cache.popupconfig;
		filling = true;
		int projectOption = settings().getShowProjectsOption(user());
		int phaseOption = settings().getShowPhaseOption(user());
		// A stored project option of 0 means no choice, so the cache's preference is used. Phases
		// use -1 for this, because 0 is a valid phase option. For example, a stored 0 with a cache
		// preference of 3 selects index 2, "Name( number )".
		projectOption = projectOption == 0 ? config.display_project_pref : projectOption;
		phaseOption = phaseOption == -1 ? config.display_phase_pref : phaseOption;
		// Any value outside 1 to 4 for projects, or 0 to 3 for phases, falls back to index 0.
		projectsAs.setSelectedIndex(projectOption >= 1 && projectOption <= 4 ? projectOption - 1 : 0);
		phasesAs.setSelectedIndex(phaseOption >= 0 && phaseOption <= 3 ? phaseOption : 0);
		filling = false;
		// Clearing the project first means listProjects, which restores the previous choice,
		// restores nothing.
		projectList.setSelectedIndex(-1);
		listProjects();
		Vector billcodes = new Vector();
		for (int i = 0; i < cache.billcodeList.size(); i++) {
			billcodes.add(((ABillcode) cache.billcodeList.get(i)).name);
		}
		billcodeList.setModel(new DefaultComboBoxModel(billcodes));
		mediaList.setModel(new DefaultComboBoxModel(cache.mediaList));
		notesList.setModel(new DefaultComboBoxModel(cache.notesList));
		// Only the cache's first custom field is offered.
		customField = cache.customfieldList.isEmpty() ? null : (ACustomfield) cache.customfieldList.get(0);
		customList.setModel(new DefaultComboBoxModel(customField == null ? new Vector() : customField.valueList));
		customLabel.setText(customField == null ? "" : customField.name);
		customLabel.setVisible(customField != null);
		customList.setVisible(customField != null);
		// A DefaultComboBoxModel built from a non-empty Vector selects its first item, so each
		// list is cleared here to leave nothing chosen.
		for (JComboBox list : new JComboBox[] {billcodeList, mediaList, notesList, customList}) {
			list.setSelectedIndex(-1);
		}
		projectList.setEnabled(!config.disable_project);
		phaseList.setEnabled(!config.disable_phase);
		billcodeList.setEnabled(!config.disable_billcode);
		mediaList.setEnabled(!config.disable_media);
		notesList.setEnabled(!config.disable_notes);
		notesList.setEditable(config.edit_notes);
		quickPanel.setVisible(!config.disable_quickselect);
		// After the media list is cleared, the listed job's device default media is chosen again.
		selectDeviceMedia();
		updateButtons();
	}

	static PopupSettings settings() {
		return InstanceManager.getInstance().getUIManager().getPopupSettings();
	}

	/** Snooze while snoozes are left; Batch when the cache allows batches and as the user's batch is. */
	void updateButtons() {
		int maxSnoozeClicks = 0;
		int maxBatchCount = 0;
		try {
			maxSnoozeClicks = settings().getMaxSnoozeClicks(0);
			maxBatchCount = settings().getMaxBatchPrintCount();
		} catch (NumberFormatException eError) {
			// a setting the data cache has not given yet counts as 0
		}
		// For example, with a maximum of 2, the button turns off after the second snooze. Only
		// accept resets the count, and only once the list is empty.
		snoozeButton.setEnabled(snoozeCount < maxSnoozeClicks);
		batchBox.setEnabled(maxBatchCount > 0);
		// The box follows the stored flag, so a batch that ends elsewhere is shown unchecked at
		// the next refresh.
		batchBox.setSelected(settings().getEnableBatchPrinting(user()));
	}

	/** Hides the window for the data cache's snooze time; new jobs join the list meanwhile. */
	void snooze() {
		int minutes = 0;
		try {
			minutes = settings().getMaxSnoozeTime(0);
		} catch (NumberFormatException eError) {
			// no snooze time: the snooze ends at the next tick
		}
		snoozeCount++;
		// The delay is in milliseconds; for example, 5 minutes gives 300000. A repeat is turned
		// off, so the timer fires once.
		snoozeTimer = new Timer(minutes * 60000, e -> endSnooze());
		snoozeTimer.setRepeats(false);
		snoozeTimer.start();
		// Hiding also stores the column widths, through the setVisible override.
		setVisible(false);
		updateButtons();
	}

	void endSnooze() {
		// The timer and the End Snooze menu command can both call this, so a second call does
		// nothing.
		if (snoozeTimer == null) {
			return;
		}
		// Stopping the timer matters when the menu command ends a snooze before its timer has
		// fired.
		snoozeTimer.stop();
		snoozeTimer = null;
		if (!jobs.isEmpty()) {
			setVisible(true);
			toFront();
		}
	}

	/** Turns batch printing on for the user with the values just accepted on the first job's device. */
	void storeBatch(AActivity first, ACustomFieldValue value) {
		// accept has already written the chosen values onto first.BillingInfo, so the batch copies
		// exactly what was just accepted.
		String user = user();
		PopupSettings settings = settings();
		settings.setEnableBatchPrinting(user, true);
		settings.setLastBatchPrintDeviceName(user, first.Document.DeviceName);
		settings.setLastBatchProject(user, first.BillingInfo.ProjectNumber);
		settings.setLastBatchPhase(user, first.BillingInfo.PhaseNumber);
		settings.setLastBatchBillCode(user, first.BillingInfo.BillCode);
		settings.setLastBatchMedia(user, first.BillingInfo.Media);
		settings.setLastBatchNotes(user, first.BillingInfo.Notes);
		settings.setLastBatchCustomField(user, value == null ? "" : value.value);
		// value comes from customList, which is empty when customField is null, so customField is
		// always set whenever value is not null.
		settings.setBatchCustomFieldID(user, value == null ? "" : customField.code);
		settings.setLastCustomFieldName(user, value == null ? "" : customField.name);
		settings.setBatchCustomFieldKey(user, value == null ? "" : value.key);
		// The data cache's batch maximum is copied to the user, and the count restarts at 0 with
		// the current time.
		settings.setMaxBatchCountForUser(user, settings.getMaxBatchPrintCount());
		settings.setCurrentBatchPrintCount(user, 0);
		settings.setLastBatchPrintTime(user, new Date());
	}

	/** Lists the cache's projects that pass the user's filters, shown as the display options say. */
	void listProjects() {
		AbacusFavouritesManager favManager = InstanceManager.getInstance().getFavManager();
		AbacusFavourites favourites = favManager.getUserFavourites(user());
		String department = favManager.getDepartmentForUser(user());
		Object chosen = projectList.getSelectedItem();
		Vector projects = new Vector();
		for (int i = 0; i < cache.projectList.size(); i++) {
			AProject project = (AProject) cache.projectList.get(i);
			// Every project and phase gets the display option, even those the filters then skip;
			// projects use 1 to 4 and phases 0 to 3, matching how the two boxes' indexes are
			// stored.
			project.displaypref = projectsAs.getSelectedIndex() + 1;
			for (int j = 0; project.phases != null && j < project.phases.size(); j++) {
				((APhase) project.phases.get(j)).displaypref = phasesAs.getSelectedIndex();
			}
			// With Favourites only checked and no favourites stored for the user, no project is
			// listed.
			if (favouritesOnlyBox.isSelected() && (favourites == null || !favourites.projects.contains(project.number))) {
				continue;
			}
			if (departmentOnlyBox.isSelected() && !department.equals(project.Department)) {
				continue;
			}
			projects.add(project);
		}
		projectList.setModel(new DefaultComboBoxModel(projects));
		projectList.setSelectedIndex(-1);
		// The list is reset to no selection, then the previous project is chosen again. It stays
		// chosen only if it is still in the filtered model.
		projectList.setSelectedItem(chosen);
		// The phase list's model is unchanged, so it is repainted to redraw its items under the
		// new phase display option.
		phaseList.repaint();
	}

	/** Adds the chosen project to the user's favourites, or removes it, here and on the server. */
	void toggleFavourite() {
		AProject project = (AProject) projectList.getSelectedItem();
		if (project == null) {
			// With no project chosen, the box cannot stay checked.
			favouriteBox.setSelected(false);
			return;
		}
		final InstanceManager manager = InstanceManager.getInstance();
		final AbacusFavouritesManager favManager = manager.getFavManager();
		AbacusFavourites favourites = favManager.getUserFavourites(user());
		if (favourites == null) {
			favourites = new AbacusFavourites();
			favourites.userName = user();
		}
		favourites.Department = favManager.getDepartmentForUser(user());
		// The project is always removed first and then added back only if the box is checked, so
		// the list never holds it twice.
		favourites.projects.remove(project.number);
		if (favouriteBox.isSelected()) {
			favourites.projects.add(project.number);
		}
		// The local favourites are updated at once, and the server copy is updated on a separate
		// thread; that thread's result is not used here.
		favManager.updateUserFavorites(favourites);
		final AbacusFavourites saved = favourites;
		new Thread(() -> favManager.updateFavouritesToServer(saved, manager.getServerAddress(), manager.getServerPort(),
				manager.getHostName(), manager.getHostIPAddress())).start();
		// Under Favourites only, the list must be rebuilt so that a project just removed from the
		// favourites drops out.
		if (favouritesOnlyBox.isSelected()) {
			listProjects();
		}
	}

	/** Lists the chosen project's phases and selects its default bill code. */
	void projectChosen() {
		AProject project = (AProject) projectList.getSelectedItem();
		phaseList.setModel(new DefaultComboBoxModel(project == null || project.phases == null ? new Vector() : project.phases));
		AbacusFavourites favourites = project == null ? null : InstanceManager.getInstance().getFavManager().getUserFavourites(user());
		// favourites is null whenever project is null, so project.number is never read for a null
		// project.
		favouriteBox.setSelected(favourites != null && favourites.projects.contains(project.number));
		if (project == null) {
			return;
		}
		// The indexes match because fillLists builds billcodeList in cache.billcodeList order. The
		// loop does not stop at a match, so the last match wins; with no match, the previous bill
		// code stays.
		for (int i = 0; i < cache.billcodeList.size(); i++) {
			if (((ABillcode) cache.billcodeList.get(i)).id.equals(project.defaultBillcodeId)) {
				billcodeList.setSelectedIndex(i);
			}
		}
	}

	/** Selects the default media of the selected (or first) job's device. */
	void selectDeviceMedia() {
		if (jobs.isEmpty()) {
			return;
		}
		// With no row selected, getSelectedRow returns -1, so the first job is used.
		int row = Math.max(jobTable.getSelectedRow(), 0);
		AActivity activity = (AActivity) jobs.get(row);
		for (int i = 0; i < cache.deviceList.size(); i++) {
			ADevice device = (ADevice) cache.deviceList.get(i);
			// A device matches by either its name or its id. The media index lines up with
			// cache.mediaList because mediaList's model is built from that list.
			if (device.name.equals(activity.Document.DeviceName) || device.id.equals(activity.Document.DeviceID)) {
				for (int j = 0; j < cache.mediaList.size(); j++) {
					if (((AMedia) cache.mediaList.get(j)).id.equals(device.defaultMedia)) {
						mediaList.setSelectedIndex(j);
					}
				}
			}
		}
	}

	String selectedNotes() {
		// When notes are editable, the typed text is used rather than the list selection. A null
		// value gives "", and the text is trimmed.
		Object notes = notesList.isEditable() ? notesList.getEditor().getItem() : notesList.getSelectedItem();
		return notes == null ? "" : notes.toString().trim();
	}

	/** Fills the choices from the chosen quick select slot. */
	void useQuickSelect() {
		String slot = quickSlot.getSelectedItem().toString();
		// Slots are keyed in lower case, such as "q1"; saveQuickSelect stores them under the same
		// key.
		QuickSelectInfo info = quickSelects.getQuickSelection(slot.toLowerCase());
		// saveQuickSelect stores "" when no project is chosen, so a slot saved without a project
		// counts as empty here.
		if (!info.isActive || info.project == null || info.project.length() == 0) {
			statusLabel.setText("Quick select " + slot + " is empty.");
			return;
		}
		// The project is chosen first because its listener fills phaseList and picks the default
		// bill code. The phase and the bill code below then replace those.
		selectWhere(projectList, info.project);
		selectWhere(phaseList, info.phase);
		// billcodeList holds bill code names, so the stored name is chosen directly.
		billcodeList.setSelectedItem(info.billcode);
		if (notesList.isEditable()) {
			notesList.getEditor().setItem(info.notes);
		}
		selectWhere(notesList, info.notes);
		selectWhere(customList, info.customField);
		statusLabel.setText(" ");
	}

	/** Selects the project or phase with the number, the note with the text, or the custom value. */
	static void selectWhere(JComboBox list, String key) {
		// The loop does not stop at a match, so the last matching item wins. A key with no match
		// leaves the selection as it was.
		for (int i = 0; i < list.getItemCount(); i++) {
			Object item = list.getItemAt(i);
			// && binds tighter than ||, so each instanceof test is paired only with its own
			// comparison.
			if (item instanceof AProject && ((AProject) item).number.equals(key) || item instanceof APhase && ((APhase) item).number.equals(key)
					|| item instanceof ANotes && ((ANotes) item).note.equals(key)
					|| item instanceof ACustomFieldValue && ((ACustomFieldValue) item).value.equals(key)) {
				list.setSelectedIndex(i);
			}
		}
	}

	/** Stores the current choices in the chosen quick select slot, here and on the server. */
	void saveQuickSelect() {
		AProject project = (AProject) projectList.getSelectedItem();
		APhase phase = (APhase) phaseList.getSelectedItem();
		ACustomFieldValue value = (ACustomFieldValue) customList.getSelectedItem();
		QuickSelectInfo info = new QuickSelectInfo();
		info.key = quickSlot.getSelectedItem().toString().toLowerCase();
		info.isActive = true;
		// Each empty choice is stored as "".
		info.project = project == null ? "" : project.number;
		info.phase = phase == null ? "" : phase.number;
		info.billcode = billcodeList.getSelectedItem() == null ? "" : billcodeList.getSelectedItem().toString();
		info.notes = selectedNotes();
		info.customField = value == null ? "" : value.value;
		quickSelects.setQuickSelection(info, true);
	}

	/** The name of the first required field left empty, or null. */
	String missingField() {
		PopupConfig config = cache.popupconfig;
		// The fields are checked in a fixed order, and only the first missing one is reported.
		if (config.project_required && projectList.getSelectedItem() == null) {
			return "Project";
		}
		if (config.phase_required && phaseList.getSelectedItem() == null) {
			return "Phase";
		}
		if (config.billcode_required && billcodeList.getSelectedItem() == null) {
			return "Bill code";
		}
		if (config.media_required && mediaList.getSelectedItem() == null) {
			return "Media";
		}
		if (config.notes_required && selectedNotes().length() == 0) {
			return "Notes";
		}
		// This field's required flag is the string "1", not a boolean.
		if (customField != null && "1".equals(customField.required) && customList.getSelectedItem() == null) {
			return customField.name;
		}
		return null;
	}

	/** Bills the selected jobs, or all of them when none is selected, with the chosen values. */
	void accept() {
		String missing = missingField();
		if (missing != null) {
			statusLabel.setText(missing + " is required.");
			return;
		}
		int[] rows = jobTable.getSelectedRows();
		// With no row selected, every listed job is billed.
		if (rows.length == 0) {
			rows = new int[jobs.size()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
		}
		AProject project = (AProject) projectList.getSelectedItem();
		APhase phase = (APhase) phaseList.getSelectedItem();
		AMedia media = (AMedia) mediaList.getSelectedItem();
		ACustomFieldValue value = (ACustomFieldValue) customList.getSelectedItem();
		Map uploads = new LinkedHashMap();
		for (int row : rows) {
			AActivity activity = (AActivity) jobs.get(row);
			activity.BillingInfo.ProjectNumber = project == null ? "" : project.number;
			activity.BillingInfo.PhaseNumber = phase == null ? "" : phase.number;
			activity.BillingInfo.BillCode = billcodeList.getSelectedItem() == null ? "" : billcodeList.getSelectedItem().toString();
			activity.BillingInfo.Media = media == null ? "" : media.name;
			activity.BillingInfo.Notes = selectedNotes();
			// Old custom values are cleared so that accepting a job again, after a failed upload,
			// does not stack them.
			activity.BillingInfo.customFldValues.removeAllElements();
			if (customField != null && value != null) {
				AActivityCustomFldValue field = new AActivityCustomFldValue();
				field.strID = customField.code;
				field.strName = customField.name;
				field.strValue = value.value;
				field.strKey = value.key;
				activity.BillingInfo.customFldValues.add(field);
			}
			activity.Status = "accepted";
			ActivityList source = (ActivityList) jobSources.get(row);
			// The key joins the server name, address and port, such as "a:b:9". The LinkedHashMap
			// uploads the groups in the order their servers first appear among the rows.
			String server = source.server + ":" + source.ipaddress + ":" + source.port;
			if (!uploads.containsKey(server)) {
				ActivityList list = new ActivityList();
				list.server = source.server;
				list.fqdn = source.fqdn;
				list.ipaddress = source.ipaddress;
				list.port = source.port;
				uploads.put(server, list);
			}
			((ActivityList) uploads.get(server)).activitylist.add(activity);
		}
		if (batchBox.isSelected()) {
			// getSelectedRows is ascending, so the batch takes the lowest billed row's job. This
			// runs before the upload, whatever the upload's result.
			storeBatch((AActivity) jobs.get(rows[0]), value);
		}
		boolean failed = false;
		for (Object server : uploads.keySet()) {
			ActivityList list = (ActivityList) uploads.get(server);
			// Only a group that uploads successfully leaves the table; a failed group stays listed
			// and the status text reports it.
			if (new ActivityUploader(InstanceManager.getInstance()).UploadActivity(list)) {
				removeJobs(list.activitylist);
			} else {
				failed = true;
			}
		}
		statusLabel.setText(failed ? "The upload failed; those jobs stay listed." : " ");
		// The snooze count is reset only when nothing is left to bill.
		if (jobs.isEmpty()) {
			snoozeCount = 0;
			updateButtons();
			setVisible(false);
		}
	}

	void removeJobs(Vector billed) {
		// Walking backwards keeps the indexes still to be visited valid after a removal, and each
		// removal takes the row from all three stores.
		for (int i = jobs.size() - 1; i >= 0; i--) {
			if (billed.contains(jobs.get(i))) {
				jobs.remove(i);
				jobSources.remove(i);
				jobModel.removeRow(i);
			}
		}
	}

	/** The Tools menu's commands. */
	public void actionPerformed(ActionEvent event) {
		final String command = event.getActionCommand();
		if (AbacusBillingPopupApp.MAIN_MENU_END_SNOOZE.equals(command)) {
			// Ending a snooze touches Swing, so it is queued onto the event thread; the other
			// commands run on a new thread so their server calls do not block the window.
			SwingUtilities.invokeLater(() -> endSnooze());
			return;
		}
		new Thread(() -> {
			InstanceManager manager = InstanceManager.getInstance();
			if (AbacusBillingPopupApp.MAIN_MENU_REFRESH_CACHE.equals(command)) {
				// The cache is reloaded only after a successful download.
				if (manager.getDataCacheManager().downloadDataCache("", 0)) {
					manager.getDataCacheManager().loadCache();
				}
			} else if (AbacusBillingPopupApp.MAIN_MENU_SHOW_PENDING_JOBS.equals(command)) {
				manager.showPendingActivities();
			}
		}).start();
	}
}
