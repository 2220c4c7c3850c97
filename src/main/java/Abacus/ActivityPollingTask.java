/*
 * Timer task that checks for new activity on each tick and, on every 25th tick, asks the data
 * cache to verify IP information. The activity method setting chooses between downloading straight
 * from the configured server and watching a notify file in the install directory whose second line
 * names the server and user to query. Both paths end in ActivityDownloder.DownloadActivity. Runs
 * of all instances are serialised on one static lock, and the notify path keeps the last seen
 * reference in InstanceManager so an unchanged notification is not acted on again.
 */
package Abacus;

import Abacus.Log.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.TimerTask;

class ActivityPollingTask extends TimerTask
{
    /**
     * Static, so a task created by restart cannot overlap a still-running task of the cancelled
     * timer.
     */
    private static final Object _lock = new Object();
    private static String NOTIFY_FILE_NAME = "jobnotify.res";
    /**
     * Counts ticks since the last IP check, running from 0 to 24.
     */
    int ipCheckCounter = 0;
    ActivityPollingTimer parent = null;
    public ActivityPollingTask(ActivityPollingTimer parent)
    {
        this.parent = parent;
    }
    
    /**
     * Downloads from the server address and port held by InstanceManager, with the UI manager as
     * callback and InstanceManager as settings reader.
     */
    private void runPollingMethod()
    {
        try
        {
          InstanceManager appManager = InstanceManager.getInstance();
          ActivityDownloder downloader = new ActivityDownloder(
        		  appManager.getUIManager(), 
        		  appManager,
        		  appManager.getServerAddress(),
        		  appManager.getServerPort()
        	);
          downloader.DownloadActivity();
        }
        catch(Exception eError)
        {
          eError.printStackTrace();
        }
    }

    /**
     * Parses colon-separated key=value pairs with case-insensitive keys. For example,
     * server=srv:serverport=8080:user=u1 gives server srv, port 8080 and user u1. Pairs with no
     * value, such as user=, are skipped because split drops the trailing empty part.
     */
    private void parseAndProcessNotifyRequest(String strData)
    {
        try
        {
             String server = "";
             // Used when the data names no serverport; a value that is not a number throws, and
             // the outer catch then ends the request with no download.
             int port = 80;
             String user = "";
             String clientname = "";
             String serverip = "";
             String[] arrparams = strData.split(":");
             if(arrparams != null && arrparams.length > 0)
             {
                for(int i = 0; i < arrparams.length; i++)
                {
                    String s = arrparams[i];
                    if(s != null)
                    {
                        String[] params = s.split("=");
                        if(params != null && params.length > 1)
                        {
                            String strKey = params[0];
                            String strValue = params[1];
                            if(strKey.compareToIgnoreCase("server") == 0) 
                            {
                                server = strValue;
                            }
                            else if(strKey.compareToIgnoreCase("serverport") == 0)
                                port = Integer.parseInt(strValue);
                            else if(strKey.compareToIgnoreCase("user") == 0)
                            {
                                user = strValue;
                            }
                            else if(strKey.compareToIgnoreCase("client") == 0)
                            {
                                clientname = strValue;
                            }
                            else if(strKey.compareToIgnoreCase("serverip") == 0)
                            {
                                 serverip = strValue;
                            }
                        }
                    }
                }
             }
             // "".endsWith(x) is true only for an empty x, so this goes ahead only when both
             // server and user are non-empty.
             if(!"".endsWith(server) && !"".equals(user) )
             {
                 try
                 {
                     InstanceManager appManager = InstanceManager.getInstance();
                     //if using direct ip flag checked then assign server as it
                     if(appManager.getUIManager().getPopupSettings().getUserServerIP() && !"".equals(serverip))
                        server = serverip;
                     Logger.LogInfo("checking activity on " + server);
                     ActivityDownloder downloader = new ActivityDownloder(
                                        appManager.getUIManager(), 
                                        appManager,
                                        server,
                                        port
                        );
                    downloader.DownloadActivity();
                    Logger.LogInfo("activity checked");
                  }//end try
                  catch(Exception eError)
                  {
                      eError.printStackTrace();
                   }
             }
        }
        catch(Exception eError)
        {
           eError.printStackTrace();
        }
    }

    /**
     * Reads the notify file from the install directory. Its first line is a reference and its
     * second line the request data. The request is handled only when the reference differs,
     * ignoring case, from the one last stored in InstanceManager.
     */
    private void runNotifyMonitor()
    {
        try
        {
            String strServerData = "";
            String FilePath = InstanceManager.getInstance().getUIManager().getPopupSettings().getInstallPath();
            // As above, "".endsWith(FilePath) holds only for an empty path, so a separator is
            // added only to a non-empty path that lacks one.
            if(!"".endsWith(FilePath) && !FilePath.endsWith(System.getProperty("file.separator")))
                    FilePath  += System.getProperty("file.separator");
            FilePath += NOTIFY_FILE_NAME;
            File oFile = new File(FilePath);
            if(oFile.exists() == false)
            {
                return;              
            }
            
            try
            {
                String strLastReadRef = InstanceManager.getInstance().NotifyDataRef;
                FileInputStream fstream = new FileInputStream(oFile);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine = "";
                strLine = br.readLine();
                if(strLine != null && !"".equalsIgnoreCase(strLine))
                {
                    if(strLine.compareToIgnoreCase(strLastReadRef) != 0)
                    {
                        //new reference
                        InstanceManager.getInstance().NotifyDataRef = strLine;
                        strServerData = br.readLine();
                    }
                }
                fstream.close();
                br.close();
                in.close();
                if(strServerData != null && !"".equals(strServerData))
                {
                    parseAndProcessNotifyRequest(strServerData);
                }
            }
            catch(FileNotFoundException oFileNfExp)
            {
                oFileNfExp.printStackTrace();
            }
        }
        catch(Exception eError)
        {
            eError.printStackTrace();
        }
    }

    private void runActivityDownload()
    {
	// An empty method setting counts as "pooling"; any value other than "pooling", ignoring case,
	// selects the notify-file monitor.
	String method = InstanceManager.getInstance().getActivityMethod();
	
	if("".equals(method))
		method = "pooling";
		
	if(method.compareToIgnoreCase("pooling") == 0)
	    runPollingMethod();
	else
	    runNotifyMonitor();
    }

    private void runIpCheck()
    {
        // verify the ip information every 25th run
        ipCheckCounter++;
        // The counter reaches 25 on the 25th call, resets to 0 and triggers one verification, so
        // checks run every 25 ticks.
        if(ipCheckCounter > 24)
        {
            ipCheckCounter = 0;
            InstanceManager.getInstance().getDataCacheManager().verifyIpInformation();
        }
    }

    public void run()
    {
    // Activity handling and the IP check run under the shared lock, so one tick finishes before
    // another starts across all task instances.
    synchronized(_lock)
        {
            runActivityDownload();
            runIpCheck();
        }
    }
 }
