/*
 * Fetches the pending jobs for the current user from the server over HTTP and passes any that
 * parse to a callback. DownloadActivity builds the request URL from the SettingsReader, posts an
 * empty body and keeps a copy of the reply on disk. It then hands the reply text to
 * loadActivities, which parses it and calls ActivityNotify.OnNewActivity only when at least one
 * activity came back.
 */
package Abacus;

import Abacus.Datacache.ActivityParser;
import Abacus.Http.Client.HttpPost;
import Abacus.Interfaces.SettingsReader;
import Abacus.Log.Logger;
import Abacus.XML.DefaultXMLReader;

import java.io.File;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class ActivityDownloder
{
	/**
	 * Receiver of parsed activity lists; when null, downloads are parsed but nobody is told.
	 */
	private ActivityNotify CallbackInterface = null;
	private String server;
	private int serverport;	
	SettingsReader oSettingsReader = null;
	public ActivityDownloder(ActivityNotify callback, SettingsReader oreader, String strserver, int nport)
	{
		CallbackInterface = callback;
		oSettingsReader = oreader;
		server = strserver;
		serverport = nport;
	}
	public static String GETPENDINGJOBS_URL_RELATIVE = "/AbacusWebServices/AbacusWebServicesExt.dll?GetPendingJobsForUser&";	
	private String getURL()
	{
		String url = GETPENDINGJOBS_URL_RELATIVE;
		url+= "user=" + oSettingsReader.getCurrentUser().replace(" ","%20");
		url+= ":host=" + oSettingsReader.getHostName();
		url+= ":ip=" + oSettingsReader.getHostIPAddress();
		url+= ":port=" + oSettingsReader.getLocalPort();
		
		return url;
	}
	    
    public void DownloadActivity() 
    {
		
		// With no server name or a port of zero or less, no request is made and no callback runs.
		if(server == null || server.length() == 0 || serverport <= 0)
		{
           System.err.println("download activity: server info not ok");
			return;
		}
  		HttpPost httppost = new HttpPost(server, serverport);
  		String strData = "";
  		httppost.post(getURL(), strData);
 		// The reply is used whatever the outcome of the file write below, since write errors are
 		// caught and dropped before loadActivities runs.
 		String activityxml = httppost.getResponse();
		try
	    {
           File f = new File("/tmp/activity_received.xml");
           // Only a file of this user's own is replaced; a file or link that another user put
           // there first makes the new file fail, so nothing is written through it.
           f.delete();
          try (Writer output = Files.newBufferedWriter(f.toPath(), Charset.defaultCharset(), StandardOpenOption.CREATE_NEW))
          {
          output.write(activityxml);
          }
         }
    	catch(Exception e)
    	{}
 		loadActivities(activityxml);
     }
    
    /**
     * Parses the XML with DefaultXMLReader into an ActivityParser. The callback fires only when
     * parsing reports success and the list is non-empty. The method returns true in every case, so
     * callers cannot learn of a parse failure from it.
     */
    public boolean loadActivities(String activityxml)
    {
    	Logger.LogInfo("ad.loadActivities");
    	 DefaultXMLReader reader = new DefaultXMLReader();
    	 ActivityParser parser = new ActivityParser();
    	 reader.load(activityxml, false, parser);
         if(reader.GetStatus())
         {
        	 if(parser.activityList != null)
        	 {
        		 if(parser.activityList.activitylist.size() > 0)
        		 {
        			 if(CallbackInterface != null)
        			 	CallbackInterface.OnNewActivity(parser.activityList);
        		 }
        	 }
         }
         else
         {
           System.err.println("failed to load activity");
         }
    	return true;
    }
}
