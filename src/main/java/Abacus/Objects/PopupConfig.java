package Abacus.Objects;

/**
 * Settings bag for the popup: batch, snooze and cache counts, per-field required and disable
 * flags, display labels and display preferences. It also holds options for balloon tips, locking
 * server settings, editing notes, quick select and adding new projects.
 */
public class PopupConfig {
	/**
	 * Every boolean here starts false and every int starts at 0, whether or not an initializer is
	 * written, and the display strings start null.
	 */
	public int maxBatchCount = 0;
	public int maxSnoozeTime;
	public int maxSnoozeClicks;
	public int maxBatchPrintTimeOut;
	public int CacheRefreshTime;
	public boolean project_required = false;
	public boolean phase_required = false;
	public boolean billcode_required = false;
	public boolean media_required = false;
	public boolean notes_required = false;
	public boolean disable_project = false;
	public boolean disable_phase = false;
	public boolean disable_billcode = false;
	public boolean disable_media = false;
	public boolean disable_notes = false;
	public boolean disable_ballontips = false;
	public boolean lock_serversettings = false;
  public boolean edit_notes = false;
	public String display_project;
	public String display_phase;
	public String display_billcode;
	public String display_media;
	public String display_notes;
	public String display_user;
	public String display_pin;
	public String display_activity;
	public int display_project_pref;
	public int display_phase_pref;
	public boolean disable_bpposition = false;
	public boolean disable_autoselectlastproject = false;
	public boolean disable_quickselect;
	public boolean allow_addnewproject = false;
	public int newproject_validation;
}
