/*
 * Holds the data downloaded for one server: lists of projects, media, devices, bill codes, notes
 * and custom fields, a popup configuration, and the cache version and server identity strings. The
 * constructor creates every list empty, and each add overload appends to the matching list.
 */
package Abacus.Datacache;

import Abacus.Objects.ABillcode;
import Abacus.Objects.ADevice;
import Abacus.Objects.AMedia;
import Abacus.Objects.ANotes;
import Abacus.Objects.AProject;
import Abacus.Objects.PopupConfig;

import java.util.Vector;

public class DataCache
{
	public Vector projectList;
	public Vector mediaList;
	public Vector deviceList;
	public Vector billcodeList;
	public Vector notesList;
	public Vector customfieldList;
	public PopupConfig popupconfig;
	
	public DataCache()
	{
		projectList = new Vector();
		mediaList = new Vector();
		deviceList = new Vector();
		billcodeList = new Vector();
		notesList = new Vector();
		customfieldList = new Vector();
		popupconfig = new PopupConfig();				
	}
	/**
	 * Starts empty; a loader sets it to the version of the cache it read.
	 */
	public String version = "";
	public String serverName = "";
	public String serverIp = "";
	public String fqdn = "";
	
	//added for activity polling time or method
	public String activityMethod="pooling";
	/**
	 * Zero until set from loaded data.
	 */
	public int activityPolingTime = 0;
		
	/**
	 * Each add overload appends without checking for duplicates and always returns true.
	 */
	public boolean add(AProject proj)
	{
		projectList.add(proj);
		return true;
	}

	public boolean add(ABillcode billcode)
	{
		billcodeList.add(billcode);
		return true;
	}

	public boolean add(ADevice device)
	{
		deviceList.add(device);
		return true;
	}
	
	public boolean add(AMedia media)
	{
		mediaList.add(media);
		return true;
	}

	
	public boolean add(ANotes note)
	{
		notesList.add(note);
		return true;
	}	
}
