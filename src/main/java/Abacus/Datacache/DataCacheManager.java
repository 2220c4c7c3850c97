package Abacus.Datacache;

import Abacus.Http.Client.HttpPost;
import Abacus.Interfaces.DataCacheChangeNotify;
import Abacus.Interfaces.SettingsReader;
import Abacus.RegisterClient;
import Abacus.XML.DefaultXMLReader;

import java.io.File;

public class DataCacheManager 
{    	
	/////////////////////////////////////////////////////////////////////////////    
	//variable declaration section
	/////////////////////////////////////////////////////////////////////////////
    SettingsReader oSettingsManager  = null;
	/**
	 * Ends in & so the ver/host/ip/user part can be appended straight after it.
	 */
	public static String  DATACACHE_URL_RELATIVE = "/AbacusWebServices/AbacusWebServicesExt.dll?GetDataCacheEx&";	    
	String ServerName = "";
	int serverport = 80;
	String registeredIPAddress = "";
	
	public static String RESPONSE_HEADER_APLREF = "APLRef";
	public static String RESPONSE_HEADER_USERDEPT_REF = "UDRef";
	
	//call back Object
	private DataCacheChangeNotify datacachecallback= null;
	
	DataCache dataCache = new DataCache();
	boolean isClientRegistered = false;
	
	/////////////////////////////////////////////////////////////////////////////    
	//registerClient
	// 	this api just try to register the client if its not registered already
	/////////////////////////////////////////////////////////////////////////////
	void registerClient()
	{
		try
		{		
			// Registers only once until verifyIpInformation clears the flag, and the IP used is
			// recorded only here.
			if(!isClientRegistered)
			{
				//register the client
				RegisterClient oRegisterClient = new RegisterClient(this.oSettingsManager);
				isClientRegistered = oRegisterClient.Execute();
				registeredIPAddress = this.oSettingsManager.getHostIPAddress();				
			}			
		} 
		catch(Exception eError)
		{
			eError.printStackTrace();			
		}	
	}
	
	
	/////////////////////////////////////////////////////////////////////////////    
	//verifyIpInformation
	// 	there is a possiblity that clinet gets a new IP 
	// in that case it should try to register itself again
	/////////////////////////////////////////////////////////////////////////////	
	public void verifyIpInformation()
	{
		// A changed host IP forces a new registration so the server sees the new address.
		if(!this.oSettingsManager.getHostIPAddress().equals(this.registeredIPAddress))
		{
			isClientRegistered = false;
			registerClient();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////    
	//Constructor
	/////////////////////////////////////////////////////////////////////////////    
    public DataCacheManager(SettingsReader oReader,DataCacheChangeNotify dccallback)
    {    	
    	oSettingsManager = oReader;
    	datacachecallback = dccallback; 
    }
    
	/////////////////////////////////////////////////////////////////////////////    
	//OnBuildNewCache
	// this defined api which gets called if we build a new cache
	/////////////////////////////////////////////////////////////////////////////        
    private void OnBuildNewCache()
    {
    	try
    	{
	    	if(datacachecallback !=null && dataCache != null)
	    	{
	    		datacachecallback.OnChangeDataCache(dataCache); 
	    	}
	    } 
		catch(Exception eError)
		{
			eError.printStackTrace();			
		}
    }    
    
	/////////////////////////////////////////////////////////////////////////////    
	//getUserCacheFileName
	/////////////////////////////////////////////////////////////////////////////	    
    String getUserCacheFileName(String server)
    {
    	String strServerName = server;
    	// Reassigning the parameter makes an empty server name fall back to the configured server
    	// address in the file name.
    	if("".equals(server))
    	{
    		server = oSettingsManager.getServerAddress();
    	}
    	
    	//get temp path
    	String strCacheFile = oSettingsManager.getTempPath();
    	
    	if(!strCacheFile.endsWith(System.getProperty("file.separator")))
    		strCacheFile +=System.getProperty("file.separator");
    
    	// One cache file per user and server, for example <temp>/alice_srv1_datacache.xml.
    	strCacheFile += oSettingsManager.getCurrentUser() + "_" + server + "_datacache.xml";    	
    	return strCacheFile;
    }
 
 	/////////////////////////////////////////////////////////////////////////////    
	//getDataCacheURL
	// 	this is the relative url to be called for download of the data cache
	// with cache version, host name, ipaddress and user
	/////////////////////////////////////////////////////////////////////////////	    
     String getDataCacheURL()
     {
     	String url = DATACACHE_URL_RELATIVE;
     	url+="ver="+dataCache.version;     	
     	url+=":host="+oSettingsManager.getHostName();
     	url+= ":ip="+oSettingsManager.getHostIPAddress();
     	url+=":user="+oSettingsManager.getCurrentUser().replace(" ","%20");      	      	
     	return url;
     }      
     
 	/////////////////////////////////////////////////////////////////////////////    
 	//loadCache
 	// if caller just want to load the chace from disk if file exists
 	/////////////////////////////////////////////////////////////////////////////	 
    public boolean loadCache()
    {
    	//read file from temp folder
    	//get the datacache file name
    	String strUserCacheFile = getUserCacheFileName(oSettingsManager.getServerAddress());
    	
    	try
    	{
    		File cachefile = new File(strUserCacheFile);
    		// A missing cache file returns false; true is returned even when the file exists but
    		// fails to parse, in which case the current cache stays.
    		if(!cachefile.exists())
    			return false;
    	}
    	catch(Exception eException)
    	{
    		eException.printStackTrace();
    	}
    	
    	//load the cache now
    	DefaultXMLReader reader = new DefaultXMLReader();
    	DataCacheParser parser = new DataCacheParser();
    	
    	//load the cache from file 
        reader.load(getUserCacheFileName(oSettingsManager.getServerAddress()), true, parser);
        
        //if we got the chace in 
    	if(reader.GetStatus())
    	{
    		dataCache = parser.getdatacache();
    		// The parser keeps the version apart from the cache object, so it is copied in here
    		// before listeners are told.
    		dataCache.version = parser.cacheVersion;
    		OnBuildNewCache();
    	}    	
    	return true;
    }      
	/////////////////////////////////////////////////////////////////////////////    
	//handleRequestForPrimaryServer
	/////////////////////////////////////////////////////////////////////////////	    
    private DataCache handleRequestForPrimaryServer()
    {
    	//if the last cache is not avaialbe
    	if(dataCache ==null)
    	{
    		if(!loadCache())
    		{    			
    			return dataCache;
    		}
    	}    	
    	return dataCache;
    }      
    
 	/////////////////////////////////////////////////////////////////////////////    
 	//getDatacache
 	// this is the function cache gets the data cache information
 	/////////////////////////////////////////////////////////////////////////////	    
    public DataCache getDatacache(String strServer,String strServerIP,int port)
    {
    	//get the primary server if all items are empty
    	if(strServer.length() == 0 && port==0 && strServerIP.length()==0)
    		return handleRequestForPrimaryServer();
    		
    	//if we got the cache at this time
    	//we did not already download the data cache
    	//return this empty object
    	if(dataCache !=null)
    	{
    		//else please compare for remote server request
    		if(dataCache.serverName.compareTo(strServer)==0 ||
    			dataCache.serverIp.compareTo(strServer)==0 ||
    			dataCache.serverName.compareTo(strServerIP)==0 ||
    			dataCache.serverIp.compareTo(strServerIP)==0 ||
    			dataCache.fqdn.compareTo(strServer)==0 ||
     			dataCache.fqdn.compareTo(strServerIP)==0)			
     			
    			return handleRequestForPrimaryServer();   			    		
    		else    	
    			return handleRequestForRemoteServer(strServer,port);			
    	}
    	return dataCache;
    }
    
 	/////////////////////////////////////////////////////////////////////////////    
 	//handleRequestForRemoteServer
 	// loads the cache file of a remote server and refreshes it from that server
 	/////////////////////////////////////////////////////////////////////////////    
   public  DataCache handleRequestForRemoteServer(String strServer,int port)
    {
	   //get latest cache from the file not from memory
	   DataCache oCacheForRemoteServer = new DataCache();
	   try
	   {
		   //load the cache from file for this server
		   //this is not critical call if load cache call fails for cache file for remote machine
		   //does not exists
		   String strDataCacheFile = this.getUserCacheFileName(strServer);
		   // Uses the saved cache file for that server when it exists, so a failed download still
		   // returns the last saved copy.
		   File file = new File(strDataCacheFile);
		   if(file.exists())
		   {
			   DefaultXMLReader reader = new DefaultXMLReader();
		    	DataCacheParser parser = new DataCacheParser();
		    	
		    	//load the cache from file 
		        reader.load(strDataCacheFile, true, parser);
		      	if(reader.GetStatus())
		    	{
		    		//create a new cahce object
		    		oCacheForRemoteServer = parser.getdatacache();
		    		oCacheForRemoteServer.version = parser.cacheVersion;
		    	}
		   }
		   //version from file
		   String strVersion = "0";
		   
		    //if we got the cache
		   if(oCacheForRemoteServer!=null)		   
		   {
		    	strVersion   = oCacheForRemoteServer.version;
		   }		    	
		 
		   //download the latest cache from the server
			HttpPost httppost = new HttpPost(strServer,port);
	    	String url = DATACACHE_URL_RELATIVE;
	    	// The server receives the saved file's version, or "0" when none was loaded.
	    	url+="ver="+strVersion;     	
	     	url+=":host="+oSettingsManager.getHostName();
	     	url+= ":ip="+oSettingsManager.getHostIPAddress();
	     	url+=":user="+oSettingsManager.getCurrentUser().replace(" ","%20");
	     	
			// The file is overwritten only when the download succeeds; the "<abacus " argument is
			// passed along with the URL and file path.
			if(httppost.downloadEx(url,strDataCacheFile,"<abacus "))
			{
				//load the cache from file 
				DefaultXMLReader reader = new DefaultXMLReader();
		    	DataCacheParser parser = new DataCacheParser();
		    	
		    	//load the cache from file 
		        reader.load(strDataCacheFile, true, parser);
		      	if(reader.GetStatus())
		    	{
		    		//create a new cahce object
		    		oCacheForRemoteServer = parser.getdatacache();
		    		oCacheForRemoteServer.version = parser.cacheVersion;
		    	}
			}
		 }
		 catch(Exception eError)
		 {
			 eError.printStackTrace();			
		 }	   	
		 return oCacheForRemoteServer;
    }
    
   	/////////////////////////////////////////////////////////////////////////////    
   	//downloadDataCache
   	// this is the code which downloads the data cache call from server
   	/////////////////////////////////////////////////////////////////////////////   
    public boolean downloadDataCache(String server, int port)
    {
        	boolean bStatus = false;
        	
        	//try to register client
        	registerClient();
        	
        	//set the server name for this call
        	ServerName = server;
        	// Stored so that getServerAddress and getServerPort prefer these values over the
        	// settings; empty or 0 falls back to the settings.
        	serverport = port; 
        	
        	String svr = getServerAddress();
        	int prt = getServerPort();
        	
        	//can we call this without the server information
        	if(svr ==null || svr.length()==0|| prt <=0)
        		return false;
        		 
        	//download the cache from the server
			HttpPost httppost = new HttpPost(getServerAddress(),getServerPort());
			
			//send the version of the cache we already have
			httppost.addRequestHeader("DataCacheVer",dataCache.version);
			
			// The cache file name uses the server argument, while the connection uses the resolved
			// address, so an empty argument still names the configured server's file.
			if(httppost.downloadEx(getDataCacheURL(),getUserCacheFileName(server),"<abacus "))
			{
				//get the status if we got the data cache 				
				bStatus = httppost.isDataAvailable();				
			}		
			
			//try to get the headerinformation
			if(this.datacachecallback !=null)
			{
				// Response headers are passed to the callback even when the download failed, in
				// which case they may be empty.
				String strAPLRefKey = httppost.getResponseHeader(RESPONSE_HEADER_APLREF);
				String strUserDeptKey =httppost.getResponseHeader(RESPONSE_HEADER_USERDEPT_REF);			
				datacachecallback.OnDataCacheRequest(strUserDeptKey,strAPLRefKey);
			}
			return bStatus;         
    }
    
  	/////////////////////////////////////////////////////////////////////////////    
   	//getServerAddress
   	// 
   	/////////////////////////////////////////////////////////////////////////////       
    String getServerAddress()
    {
    	//if there is a server name parameter
    	if(ServerName !=null && ServerName.length() > 0)
    	{
    		return ServerName;
    	}    	    	
    	return oSettingsManager.getServerAddress();
    }    

  	/////////////////////////////////////////////////////////////////////////////    
   	//getServerPort
   	// 
   	/////////////////////////////////////////////////////////////////////////////    
    int getServerPort()
    {
    	if(serverport>0)
    		return serverport;
    	return oSettingsManager.getServerPort();
    }    
}
