package Abacus;

import Abacus.Datacache.DataCache;
import Abacus.Datacache.DataCacheManager;
import Abacus.Interfaces.SettingsReader;
import Abacus.Log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.JFrame;

import cynenex.PopupDialog;
import cynenex.UIManager;

public class InstanceManager implements SettingsReader
{
    private static final Object _lockactivitymethod = new Object();

    DataCacheManager cacheManager;
    DatacacheRequestTimer datacacheTimer;
    ActivityPollingTimer activityPollTimer;

    JFrame popupDialog = null;


    private String logonUserFullName= "";

    private static String LOG_FILE_SUFFIX = "_AbacusBillingpopup.log";

    UIManager uiManager = new UIManager();

    AbacusFavouritesManager favmanager = null;

    public String NotifyDataRef = "";
    private String activityMethod = "notify";

    public void setActivityMethod(String method)
    {
        try
        {
        synchronized(_lockactivitymethod)
        {
            activityMethod = method;
        }
        }catch (Exception eError)
            {
            eError.printStackTrace();
            }
    }
    public String getActivityMethod()
    {
        synchronized(_lockactivitymethod)
        {
            return activityMethod;
        }
    }


    public AbacusFavouritesManager getFavManager()
    {
        return favmanager;
    }


 private static InstanceManager appManager = new InstanceManager();

 public static InstanceManager getInstance()
        {
        return appManager;
        }

        public void setPopupDialog(JFrame dlg)
        {

            this.uiManager.init((PopupDialog)dlg);
            popupDialog = dlg;
        }
        public JFrame getPopupDialog()
        {
            return popupDialog;
        }

      public void startActivityMonitor()
      {
          try
              {
              activityPollTimer = new ActivityPollingTimer();
              System.err.println("activity timers started");
              }
          catch (Exception eError)
                {
              System.err.println("startActivityMonitor exception occured");
                }
      }

        public void init()
            {
            if (this.uiManager.getPopupSettings().getRegisterUserFullName() == true)
                 {
                 logonUserFullName = this.getUserFullName();
                 }
                 else
                 {
                 logonUserFullName = System.getProperty("user.name");
                 }
            Logger.logtoSystem("abacus application logfilepath" + this.getLogFilePath());
            if (this.uiManager.getPopupSettings().getEnableLogging() == true)
                {
                Logger.initLogFile(this.getLogFilePath());
                }
            this.DumpSettings();
            if ("root".compareToIgnoreCase(System.getProperty("user.name")) == 0)//--disable billing for root/super uesres
            	{
            	System.exit(0);
            	}

           System.err.println("activity monitor start from InstanceManager");

            this.cacheManager  = new DataCacheManager(this,this.uiManager);
           cacheManager.loadCache();
            //--- Setup timer
            this.datacacheTimer = new DatacacheRequestTimer(this.cacheManager);
            //--setup Favourites
            this.favmanager = new AbacusFavouritesManager(this);
            this.downloadUserFavorites();
            }
            public boolean downloadUserFavorites()
            {
               try
                    {
                    //--sync up with the server
                    Logger.LogInfo("downloading favorites");
                    FavouritesDownloader oFavDownloader = new FavouritesDownloader(this,this.favmanager);
                    oFavDownloader.Execute();
                    return true;
                    }
                catch (Exception eError)
                        {
                        eError.printStackTrace();
                        return false;
                        }
            }
            public boolean showPendingActivities()
            {
                ActivityDownloder downloader = new ActivityDownloder(this.getUIManager(), this, this.getServerAddress(), this.getServerPort());
                						downloader.DownloadActivity();
                return true;
                }

            public DataCache getDatacache(String strServer, String strServerIP,int nPort)
                {
                return this.cacheManager.getDatacache(strServer,strServerIP, nPort);
                }
            public DataCacheManager getDataCacheManager()
            {
                return this.cacheManager;
                }

            public UIManager getUIManager()
            {
                return this.uiManager;
            }

            public void exit()
            {
                cacheManager = null;
                datacacheTimer.stop();
                activityPollTimer.stop();
                Logger.closeLogFile();
                }
        	public boolean getUserServerIP()
        		{
        		return this.uiManager.getPopupSettings().getUserServerIP();
        		}
	        public String getServerAddress()
	            {
	            return this.uiManager.getPopupSettings().getServerAddress();
	            }
	        public int getServerPort()
	            {
	            	return this.uiManager.getPopupSettings().getServerPort();
	            }
	          public String getUserFullName()
	             {
	            	 String user = System.getProperty("user.name") ;
	            	 String strOutput = user;
	            	 try
	            	 {
	         			Process p = Runtime.getRuntime().exec(new String[] {"finger", user});
	         			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
	         			String line = null;
	         			while ((line = in.readLine()) != null)
	         			{
	         				if(line.contains("Name: "))
	         				{
	         					strOutput = line;
	         				}

	         			}
	         			in.close();

	         			int start = strOutput.indexOf("Name: ");
	         			if(start>0)
	         			{
	         				strOutput=strOutput.substring(start+6);
	         			}
	         		} catch (Exception e)
	         		{
	         			e.printStackTrace();
	         		}
	         		return (strOutput);

	      		}
            public String getCurrentUser()
            {


                 return this.logonUserFullName;
                }

            public String getOsInfo()
            {
                String strOS = System.getProperty("os.name") + " " + System.getProperty("os.arch") + " "
                        + System.getProperty("os.version");
                return strOS;
            }


	        public String getAppVersion()
	        {
	        	String version = this.uiManager.getPopupSettings().getAppVersion();
	        	if(version!= null)
	        		if(version.length()!=0)
	        		{
	        			return version;
	        		}
	        	return "3.3.1.0";
	        }
       public String getHostName()
    {
        try
            {
            String computername = this.uiManager.getPopupSettings().getHostName();
            if ("".equals(computername))
                {
                computername = InetAddress.getLocalHost().getHostName();
                }
            return computername;
            }
        catch (UnknownHostException eError)
            {
            eError.printStackTrace();
            return "";
            }
    }

    public String getHostIPAddress()
        {
        try
            {
            return InetAddress.getLocalHost().getHostAddress();
            }
        catch (UnknownHostException eError)
            {
            eError.printStackTrace();
            return "";
            }
    }

     public String getInstallPath()
    {
       return this.uiManager.getPopupSettings().getInstallPath();
    }

	        public String getTempPath()
	        {
	        	return System.getProperty("java.io.tmpdir");

	        }

	        public int getLocalPort()
	        {
	        	return this.uiManager.getPopupSettings().getLocalPort();
	        }
           private String getLogFilePath()
           {
               String logfilepath = this.getTempPath();
               if(logfilepath.endsWith(System.getProperty("file.separator")) == false)
               {
                   logfilepath =logfilepath + System.getProperty("file.separator");
               }
               logfilepath = logfilepath + this.getCurrentUser() + InstanceManager.LOG_FILE_SUFFIX;
               return logfilepath;

           }

        private void DumpSettings()
            {
            Date dt = new Date();
            Logger.writeToFile("Abacus Billing Popup started " + dt.toString());
            Logger.writeToFile("appversion =  " +this.getAppVersion());
            Logger.writeToFile("server = " + this.getServerAddress());
            Logger.writeToFile("port =" + Integer.toString(this.getServerPort()));
            Logger.writeToFile("user = " + this.getCurrentUser());
            Logger.writeToFile("hostname=" + this.getHostName());
            Logger.writeToFile("hostip=" + this.getHostIPAddress());
            Logger.writeToFile("temppath=" + this.getTempPath());
            Logger.writeToFile("installpath=" + this.getInstallPath());
            Logger.writeToFile("osInfo=" + this.getOsInfo());

            Logger.logtoSystem("Abacus Billing Popup started " + dt.toString());
            Logger.logtoSystem("server = " + this.getServerAddress());
            Logger.logtoSystem("port =" + Integer.toString(this.getServerPort()));
            Logger.logtoSystem("user = " + this.getCurrentUser());
            Logger.logtoSystem("hostname=" + this.getHostName());
            Logger.logtoSystem("hostip=" + this.getHostIPAddress());
            Logger.logtoSystem("temppath=" + this.getTempPath());
            Logger.logtoSystem("installpath=" + this.getInstallPath());
            }
	 }
