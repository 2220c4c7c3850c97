/*
 * Keeps application settings and per-user settings as string values in one XmlPreferences store.
 * The constructor loads that store once from AbacusPreferences.xml in the JVM working directory,
 * then copies the stored log level into the shared Logger.LogLevel. Getters read a key and turn it
 * into an int, boolean or Date, or return it as a string. Most setters write the key and call save
 * at once. Per-user values share the same store and are told apart by a composed key.
 */
package cynenex;

import Abacus.Log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class PopupSettings 
{
	/**
	 * Each constant is a key name in the preferences store. The values are fixed, but they are
	 * instance fields, so every PopupSettings object carries its own copies. Renaming a value
	 * orphans entries already saved under the old name.
	 */
	private String KEY_ENABLE_BATCHPRINTING="enablebatchprint";
	private String KEY_MAX_BATCH_PRINT_COUNT="maxbatchprintcount";
	private String KEY_CURRENT_BATCH_COUNT="currentbatchcount";
	private String KEY_BATCH_PRINT_TIMEOUT="batchprinttimeout";
	private String KEY_LAST_BATCH_DEVICE="lastbatchdevice";
	private String KEY_LAST_BATCH_PROJECT="lastbatchproject";
	private String KEY_LAST_BATCH_PHASE="lastbatchphase";
	private String KEY_LAST_BATCH_BILLCODE="lastbatchbillcode";
	private String KEY_LAST_BATCH_MEDIA="lastbatchmedia";
	private String KEY_LAST_BATCH_NOTES="lastbatchnotes";
	private String KEY_LAST_BATCH_CUSTOMFIELD="lastbatchcustomfield";
	private String KEY_MAX_SNOOZE_CLICKS="maxsnoozeclicks";
	private String KEY_MAX_SNOOZE_TIME="maxSnoozeTime";
	private String KEY_LAST_PRINT_TIME="lastprinttime";
	private String KEY_MAX_BATCH_COUNT_USER="maxbatchcountuser";
	private String KEY_SHOW_FAVOURITES_ONLY="showfavouritesonly";
	private String KEY_SHOW_PROJECTS_OPTION="showprojects";
	private String KEY_SHOW_PHASES_OPTION="showphases";
	private String KEY_SERVER_ADDRESS="serveraddress";
	private String KEY_SERVER_PORT="serverport";
	private String KEY_APP_VERSION="appversion";
	private String KEY_INSTALL_PATH="installpath";
	private String KEY_LAST_BATCH_CUSTOMFIELD_KEY="customfieldkey";
	private String KEY_LAST_BATCH_CUSTOMFIELD_ID="customfieldid";
	private String KEY_LAST_BATCH_CUSTOMFIELD_NAME="customfieldname";
	private String KEY_USE_SERVER_IP_FOR_COMMUNICATION="useserverip";
	private String KEY_LOCAL_PORT="localport";
	private String KEY_ENABLE_LOGGING="enablelogging";
	private String KEY_MACHINE_NAME="machinename";
	private String KEY_MAC_GIVEN_NAME="computerid";
	private String KEY_MAC_SIZE_UNITS="sizeunits";
	private String KEY_MAC_FORCE_USER_NAME="forceusername";
	private String KEY_POPUP_LOG_LEVEL = "popuploglevel";
	private String KEY_USE_USER_FULLNAME= "registeruserfullname";
	private String KEY_LIMIT_PROJECT_BYDEPT="limitprojectbydept";
	private String KEY_USER_DEPT_REFKEY="userdeptrefkey";
	private String KEY_APL_REF_KEY="APLRefKey";
	private String KEY_MAC_NAME_TYPE="macnametype";
	/**
	 * Per-user keys are built as prefix + user + "_" + setting key. For example, user "admin" and
	 * KEY_CURRENT_BATCH_COUNT give "U_admin_currentbatchcount". A user name containing "_" can
	 * produce the same key as some other user and setting pair.
	 */
	private String TAG_USR_PREFIX="U_";
	private String TAG_USER_COLUMN_WIDTHS = "columnwidths";

	

	/**
	 * All getters and setters go through this single store, and every save writes its whole
	 * current state. Values changed by setters that do not save stay only in memory until some
	 * later save.
	 */
	XmlPreferences properties = new XmlPreferences();
	
	public PopupSettings()
	{
		init();
	}
	
	/**
	 * Starts as a bare file name. ComputeConfigPath replaces it with the full path that load uses.
	 */
	String propertiesfilename = "AbacusPreferences.xml";
	
	/**
	 * Prepends the working directory, adding a separator only if one is missing. For example,
	 * "/opt/app" becomes "/opt/app/AbacusPreferences.xml". The method rewrites the field in place,
	 * so it must run only once; a second call would prefix the already-full path again.
	 */
	private void ComputeConfigPath() 
	{
		String strPath = System.getProperty("user.dir");
		if(strPath.endsWith(System.getProperty("file.separator"))==false)
		{
			strPath = strPath + System.getProperty("file.separator"); 
		}
		strPath=strPath + propertiesfilename;
		propertiesfilename = strPath;
	}
	
	/**
	 * The order matters: the path must be resolved before load, and the log level can only be read
	 * after load. Any exception is printed and swallowed, so construction never fails and a failed
	 * load leaves the store as XmlPreferences left it.
	 */
	void init() 
	{
	  try
	  {
		  ComputeConfigPath();

		  System.err.print("config file: " + propertiesfilename);
		  properties.load(propertiesfilename);

		  // Pushes the stored level into the static Logger setting, so it affects logging for the
		  // whole application, not just this object.
		  Logger.LogLevel = getLogLevel();
      
	  }
	  catch (Exception oError) 
	  {
          oError.printStackTrace();
      }
  }
	
	void save() 
	{
	      properties.save();
	}
	
	public int getLogLevel() 
	{
		// Falls back to 3 when parsing fails.
		int level = 3;
	    try
	    {
	    	 // The leading "0" turns an empty value into 0 and a null into "0null", which fails to
	    	 // parse and keeps 3. A stored "2" becomes "02", which is 2. A negative value such as
	    	 // "-1" becomes "0-1", which also fails and keeps 3.
	    	 level = Integer.parseInt("0" + properties.getProperty(KEY_POPUP_LOG_LEVEL));
	    }
	    catch(Exception e)
	    {
	    	;
	    }
	      return level;
	}
	
	public boolean getRegisterUserFullName() 
	{
		String strValue = properties.getProperty(KEY_USE_USER_FULLNAME);
		// Only "true", in any letter case, counts as true. Any other text, or a missing value,
		// gives false.
		if("true".equalsIgnoreCase(strValue))
		{
			return true;
		}
		else
			return false;
	}
	
	public void setRegisterUserFullName(boolean b) 
	{
		properties.setProperty(KEY_USE_USER_FULLNAME,b?"true":"false");
	    save();
	}
	
	
	public void setMaxSnoozeClicks(int nValue)
	{
		properties.setProperty(KEY_MAX_SNOOZE_CLICKS, String.valueOf(nValue));
    	save();
	}
	
	
	
	public int getMaxSnoozeClicks(int nValue)
	{
		String strValue = properties.getProperty(KEY_MAX_SNOOZE_CLICKS);
		// Integer.parseInt throws NumberFormatException for a null, empty or non-numeric value.
		// This getter has no default, so the exception reaches the caller. The same holds for the
		// other int getters below that do not test the value first.
		return Integer.parseInt(strValue);
	}
	
	public void setMaxSnoozeTime(int nValue)
	{
		properties.setProperty(KEY_MAX_SNOOZE_TIME, String.valueOf(nValue));
    	save();
	}
	
	
	
	public int getMaxSnoozeTime(int nValue)
	{
		String strValue = properties.getProperty(KEY_MAX_SNOOZE_TIME);
		return Integer.parseInt(strValue);
	}
	
	public void setColumnWidthsForUser(String user, String value)
	{
		// The value is stored as given, with no format check. Reading it back returns exactly this
		// string.
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.TAG_USER_COLUMN_WIDTHS, value);
		save();
    }
	
	public String getColumnWidthsForUser(String user)
	{
		String strValue = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.TAG_USER_COLUMN_WIDTHS);
		return strValue;
	}

	public void setEnableBatchPrinting(String user,boolean bValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_ENABLE_BATCHPRINTING, String.valueOf(bValue));
    	save();
	}
	
	public boolean getEnableBatchPrinting(String user)
	{
		String strValue = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_ENABLE_BATCHPRINTING);
		// Boolean.parseBoolean gives false for null or any text other than "true" ignoring case,
		// so an unset user reads as disabled.
		return Boolean.parseBoolean(strValue);
	}
	
	public void setMaxBatchPrintCount(int nValue)
	{
		properties.setProperty(KEY_MAX_BATCH_PRINT_COUNT, String.valueOf(nValue));
    	save();
	}
	
	public int getMaxBatchPrintCount()
	{
		String strValue = properties.getProperty(KEY_MAX_BATCH_PRINT_COUNT);
		return Integer.parseInt(strValue);
	}
	
	public void setCurrentBatchPrintCount(String user,int nValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_CURRENT_BATCH_COUNT, String.valueOf(nValue));
    	save();
	}
	
	public int getCurrentBatchPrintCount(String user)
	{
		String strValue = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_CURRENT_BATCH_COUNT);
		return Integer.parseInt(strValue);
	}
	
	public void setBatchPrintTimeOut(int nValue)
	{
		properties.setProperty(KEY_BATCH_PRINT_TIMEOUT, String.valueOf(nValue));
    	save();
	}
	
	public Integer getBatchPrintTimeOut()
	{
		String strValue = properties.getProperty(KEY_BATCH_PRINT_TIMEOUT);
		// Returns a boxed Integer from Integer.valueOf. A value that is not a number still throws
		// rather than returning null.
		return Integer.valueOf(strValue);
	}
	
	public void setLastBatchPrintDeviceName(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_DEVICE, value);
		save();
    }
	
	public String getLastBatchPrintDeviceName(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_DEVICE);
    }

	
	public void setLastBatchProject(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_PROJECT, value);
		save();
    }
	
	public String getLastBatchProject(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_PROJECT);
    }
	
	public void setLastBatchPhase(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_PHASE, value);
		save();
    }
	
	public String getLastBatchPhase(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_PHASE);
    }
	
	public void setLastBatchBillCode(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_BILLCODE, value);
		save();
    }
	
	public String getLastBatchBillCode(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_BILLCODE);
    }
	
	public void setLastBatchMedia(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_MEDIA, value);
		save();
    }
	
	public String getLastBatchMedia(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_MEDIA);
    }
	
	public void setLastBatchNotes(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_NOTES, value);
		save();
    }
	
	public String getLastBatchNotes(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_NOTES);
    }
	
	public void setLastBatchCustomField(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD, value);
		save();
    }
	
	public String getLastBatchCustomField(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD);
    }
	
	public void setLastBatchPrintTime(String user,Date printtime)
	{
		// Stores the date in the deprecated GMT text form, so the stored value does not depend on
		// the local time zone. A null printtime throws here, before anything is written.
		String strValue = printtime.toGMTString();
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_PRINT_TIME, strValue);
		save();
    }
	
	public Date getLastBatchPrintTime(String user)
	{
		try
		{
			String strValue = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_PRINT_TIME);
			// Date.parse reads the GMT text written by setLastBatchPrintTime back into
			// milliseconds. Any exception, including an unparseable or absent value, is printed
			// and turned into a null return, so callers must handle null.
			Date date= new Date(Date.parse(strValue));
			return date;
		}
		catch(Exception eErro)
		{
			eErro.printStackTrace();
			return null;
		}
    }

	public void setMaxBatchCountForUser(String user,int maxcount)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_MAX_BATCH_COUNT_USER, Integer.toString(maxcount));
		save();
    }
	
	public int getMaxBatchCountForUser(String user)
	{
		String strValue = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_MAX_BATCH_COUNT_USER);
		// A missing per-user maximum throws NumberFormatException rather than falling back to the
		// global count.
		return Integer.parseInt(strValue);
    }
	
	public void setShowFavoritesOnly(String user,boolean bValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_FAVOURITES_ONLY, String.valueOf(bValue));
		save();
    }
	
	public void setLimitProjectsByDept(String user,boolean bValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LIMIT_PROJECT_BYDEPT, String.valueOf(bValue));
		save();
    }
	
	public boolean getLimitProjectsByDept(String user)
	{
		String value = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LIMIT_PROJECT_BYDEPT);
		return Boolean.parseBoolean(value);
   
	}
	
	public boolean getShowFavoritesOnly(String user)
	{
		String value = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_FAVOURITES_ONLY);
		return Boolean.parseBoolean(value);
    }
	
	public void setShowProjectsOption(String user, int nValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_PROJECTS_OPTION, Integer.toString(nValue));
		save();
	}

	public int getShowProjectsOption(String user)
	{
		int nDefault = 0;
		String value = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_PROJECTS_OPTION);
		// An absent or empty entry yields 0. Stored text that is not a number still throws.
		if(value == null || value.length()==0)
			return nDefault;
		else
			return Integer.parseInt(value);
	}
	
	public void setShowPhasesOption(String user, int nValue)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_PHASES_OPTION, Integer.toString(nValue));
		save();
	}

	public int getShowPhaseOption(String user)
	{
		// The default for phases is -1, unlike the 0 used for projects, so an unset phase option
		// can be told apart from a stored 0.
		int nDefault = -1;
		String value = properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_SHOW_PHASES_OPTION);
		if(value == null || value.length()==0)
			return nDefault;
		else
			return Integer.parseInt(value);
	}
	
	public String getHostName()
	{
		return properties.getProperty(this.KEY_MACHINE_NAME);
	}
	
	public void setHostName(String name)
	{
		properties.setProperty(this.KEY_MACHINE_NAME, name);
		save();
	}
	
	public String getServerAddress()
	{
		return properties.getProperty(this.KEY_SERVER_ADDRESS);
	}
	
	public void setServerAddress(String value)
	{
		properties.setProperty(this.KEY_SERVER_ADDRESS, value);
		save();
	}
	
	public String getUserDeptRefKey()
	{
		return properties.getProperty(this.KEY_USER_DEPT_REFKEY);
	}
	
	
	public void setUserDeptRefKey(String value)
	{
		properties.setProperty(this.KEY_USER_DEPT_REFKEY, value);
		save();
	}
	
	public String getAPLRefKey()
	{
		return properties.getProperty(this.KEY_APL_REF_KEY);
	}
	
	
	public void setAPLRefKey(String value)
	{
		properties.setProperty(this.KEY_APL_REF_KEY, value);
		save();
	}
	
	
	public int getServerPort()
	{
		// An absent or empty entry yields port 80.
		int defaultvalue = 80;
		String value = properties.getProperty(this.KEY_SERVER_PORT);
		if(value == null || value.length()==0)
			return defaultvalue;
		else
			return Integer.parseInt(value);
	}
	
	public void setServerPort(int port)
	{
		properties.setProperty(this.KEY_SERVER_PORT, Integer.toString(port));
		save();
	}
	
	public String getAppVersion()
	{
		return properties.getProperty(this.KEY_APP_VERSION);
	}
	
	public void setAppVersion(String version)
	{
		properties.setProperty(this.KEY_APP_VERSION, version);
		save();
	}
	
	public String getInstallPath()
	{
		// Reads the JVM working directory, not the installpath key, so a value saved by
		// setInstallPath is not returned here.
		String strPath = System.getProperty("user.dir"); 
		return strPath;
	}
	
	public void setInstallPath(String value)
	{
		properties.setProperty(this.KEY_INSTALL_PATH, value);
		save();
	}
	
	public int getApplicationPort()
	{
		// Same value as getLocalPort, including the 9091 default.
		return getLocalPort();
	}
	
	public String getBatchCustomFieldKey(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_KEY);
    }

	public void setBatchCustomFieldKey(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_KEY, value);
		save();
    }
	
	public String getBatchCustomFieldID(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_ID);
    }

	public void setBatchCustomFieldID(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_ID, value);
		save();
    }
	
	public String getLastCustomFieldName(String user)
	{
		return properties.getProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_NAME);
    }
	
	public void setLastCustomFieldName(String user,String value)
	{
		properties.setProperty(this.TAG_USR_PREFIX + user + "_"+ this.KEY_LAST_BATCH_CUSTOMFIELD_NAME, value);
		save();
    }
	
	public void setUserServerIP(boolean bValue)
	{
		properties.setProperty(this.KEY_USE_SERVER_IP_FOR_COMMUNICATION, String.valueOf(bValue));
		save();
    }
	
	public boolean getUserServerIP()
	{
		String value = properties.getProperty(this.KEY_USE_SERVER_IP_FOR_COMMUNICATION);
		return Boolean.parseBoolean(value);
    }
	
	public boolean getEnableLogging()
	{
		String value = properties.getProperty(this.KEY_ENABLE_LOGGING);
		return Boolean.parseBoolean(value);
    }
	
	public void setLocalPort(int nPort)
	{
		// Does not call save, so the port reaches storage only when a later setter saves.
		properties.setProperty(this.KEY_LOCAL_PORT, String.valueOf(nPort));
    }
	
	public int getLocalPort()
	{
		String value = properties.getProperty(this.KEY_LOCAL_PORT);
		// Only an empty string falls back to 9091. A null value reaches parseInt and throws
		// NumberFormatException.
		if("".equals(value))
			value = "9091";
		return Integer.parseInt(value);
    }
	
	public int getMacNameType()
	{
		String value = properties.getProperty(this.KEY_MAC_NAME_TYPE);
		// An empty value means type 2. As with the local port, null is not defaulted and throws.
		if("".equals(value))
			value = "2";
		return Integer.parseInt(value);
	}
	
	public void setMacNameType(int nValue)
	{
		properties.setProperty(this.KEY_MAC_NAME_TYPE, String.valueOf(nValue));
		// The type itself is not saved here. It reaches storage through setHostName's save, which
		// runs only when the host lookup succeeds and returns a non-empty name.
		processOnMacNameChange(nValue);
	}
	
	
	
	public String getComputerGivenName()
	{
		return properties.getProperty(this.KEY_MAC_GIVEN_NAME);
	}
	
	public void setComputerGivenName(String gname)
	{
		// Neither this setter nor setForceUserName saves, so both changes stay in memory until
		// some later save.
		properties.setProperty(this.KEY_MAC_GIVEN_NAME, gname);
	}
	
	public void setForceUserName(String gname)
	{
		properties.setProperty(this.KEY_MAC_FORCE_USER_NAME, gname);
	}
	
	public String getForceUserName()
	{
		return properties.getProperty(this.KEY_MAC_FORCE_USER_NAME);
	}
	
	
	public String getSizeUnits()
	{
		return properties.getProperty(this.KEY_MAC_SIZE_UNITS);
	}

	/**
	 * Looks up the local host name and stores it as the machine name, which saves the whole store.
	 * For type 2, "studio.local" becomes "studio". Other types keep the full name. If the lookup
	 * fails, the stack trace is printed and nothing is stored or saved.
	 */
	private void processOnMacNameChange(int nValue)
	{
		String hostname="";
		try 
        {
			hostname = InetAddress.getLocalHost().getHostName();
			// name type 2 drops the ".local" suffix
			if(nValue == 2 && hostname.endsWith(".local"))
			{
				// Six is the length of ".local", so only that suffix is cut off.
				hostname = hostname.substring(0, hostname.length() - 6);
			}
			
			// An empty result is not stored, so the previous machine name is kept.
			if(!"".equals(hostname))
			{
				setHostName(hostname);
				
			}
		}
		catch (UnknownHostException eError) 
		{
			eError.printStackTrace();
		}
	}
	
	
}
